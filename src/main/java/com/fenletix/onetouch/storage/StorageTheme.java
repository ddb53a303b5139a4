/*
 * Saves and loads one Theme per Profile in the app's private files. A small versioned record,
 * named from the profile's file-name hash, holds six colour strings and a random image name, and
 * up to five image files are named from that image name. putTheme first calls deleteTheme, which
 * reads the old record through getTheme to learn which image files to remove, then writes the new
 * record and each non-null image. getTheme reads fields in the exact order putTheme writes them
 * and returns null on any failure.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.commons.crypto.Hash;
import com.fenletix.commons.util.Close;
import com.fenletix.commons.util.HEX;
import com.fenletix.commons.util.UUID;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.profile.Profile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class StorageTheme {

	/**
	 * Leading int of every theme record; getTheme rejects any other value.
	 */
	private static final int VERSION_1 = 1;
	private static final String THEME_SUFFIX = ".theme";
	/**
	 * Each suffix is appended directly to the random image name to form one image file name.
	 */
	private static final String BACKGROUND_PORTRAIT_SUFFIX = ".background.portrait";
	private static final String BACKGROUND_LANDSCAPE_SUFFIX = "background.landscape";

	private static final String LOGO_PORTRAIT_SUFFIX = "logo.portrait";
	private static final String LOGO_LANDSCAPE_SUFFIX = "logo.landscape";
	private static final String ICON_SUFFIX = "icon";

	private final Context context;

	public StorageTheme(final Context context) {
		this.context = context;

	}

	/**
	 * Writes the record and then the images; exceptions are only printed, so the caller is not
	 * told when the write fails.
	 */
	public void putTheme(final Profile profile, final Theme theme) {

		final String filename = profile.getFileNameHash() + THEME_SUFFIX;

		// An earlier theme for this profile is removed with its image files. A new random name on
		// every put also changes the caller's Theme object.
		deleteTheme(profile);
		theme.images_file_name = HEX.toHex(Hash.sha256(UUID.get().getBytes()));

		DataOutputStream output = null;
		FileOutputStream fout = null;
		try {
			fout = context.openFileOutput(filename, Context.MODE_PRIVATE);
			output = new DataOutputStream(fout);
			// The field order here is the file format: version, six colours, image name, and
			// getTheme must read in the same order. writeUTF throws on a null colour, which ends
			// the write before any image is stored.
			output.writeInt(VERSION_1);
			output.writeUTF(theme.color_text);
			output.writeUTF(theme.color_text_shadow);
			output.writeUTF(theme.color_timebar);
			output.writeUTF(theme.color_timebar_background);
			output.writeUTF(theme.color_button_text);
			output.writeUTF(theme.color_button_background);
			output.writeUTF(theme.images_file_name);

			putImage(theme.images_file_name + BACKGROUND_PORTRAIT_SUFFIX,
					theme.image_background_portrait);

			putImage(theme.images_file_name + BACKGROUND_LANDSCAPE_SUFFIX,
					theme.image_background_landscape);

			putImage(theme.images_file_name + LOGO_PORTRAIT_SUFFIX,
					theme.image_logo_portrait);

			putImage(theme.images_file_name + LOGO_LANDSCAPE_SUFFIX,
					theme.image_logo_landscape);

			putImage(theme.images_file_name + ICON_SUFFIX, theme.image_icon);

		} catch (final Exception e) {
			System.out.println("Exception: " + e);
		} finally {
			Close.close(output);
			Close.close(fout);
		}
	}

	/**
	 * Returns null when the record is absent, carries a version other than 1, or cannot be read,
	 * so callers cannot tell these cases apart.
	 */
	public Theme getTheme(final Profile profile) {
		final String filename = profile.getFileNameHash() + THEME_SUFFIX;

		DataInputStream input = null;
		FileInputStream fin = null;
		try {
			fin = context.openFileInput(filename);
			input = new DataInputStream(fin);
			final int version = input.readInt();
			if (VERSION_1 != version) {
				throw new RuntimeException("Incorrect version " + version
						+ " expected " + VERSION_1);
			}

			final Theme theme = new Theme();
			theme.color_text = input.readUTF();
			theme.color_text_shadow = input.readUTF();
			theme.color_timebar = input.readUTF();
			theme.color_timebar_background = input.readUTF();
			theme.color_button_text = input.readUTF();
			theme.color_button_background = input.readUTF();
			theme.images_file_name = input.readUTF();

			// An image that was null when saved has no file, so getImage returns null for it and
			// that field comes back null as it was.
			theme.image_background_portrait = getImage(theme.images_file_name
					+ BACKGROUND_PORTRAIT_SUFFIX);

			theme.image_background_landscape = getImage(theme.images_file_name
					+ BACKGROUND_LANDSCAPE_SUFFIX);

			theme.image_logo_portrait = getImage(theme.images_file_name
					+ LOGO_PORTRAIT_SUFFIX);

			theme.image_logo_landscape = getImage(theme.images_file_name
					+ LOGO_LANDSCAPE_SUFFIX);

			theme.image_icon = getImage(theme.images_file_name + ICON_SUFFIX);

			return theme;
		} catch (final Exception e) {
			return null;
		} finally {
			Close.close(input);
			Close.close(fin);
		}

	}

	/**
	 * Image names come only from the stored record, so when getTheme returns null nothing is
	 * deleted, not even the record file itself.
	 */
	public void deleteTheme(final Profile profile) {
		final Theme theme = getTheme(profile);
		if (null != theme) {
			StorageAndroidUtil.deleteFile(context, profile.getFileNameHash()
					+ THEME_SUFFIX);
			StorageAndroidUtil.deleteFile(context, theme.images_file_name
					+ BACKGROUND_LANDSCAPE_SUFFIX);
			StorageAndroidUtil.deleteFile(context, theme.images_file_name
					+ BACKGROUND_PORTRAIT_SUFFIX);
			StorageAndroidUtil.deleteFile(context, theme.images_file_name
					+ LOGO_LANDSCAPE_SUFFIX);
			StorageAndroidUtil.deleteFile(context, theme.images_file_name
					+ LOGO_PORTRAIT_SUFFIX);
			StorageAndroidUtil.deleteFile(context, theme.images_file_name
					+ ICON_SUFFIX);
		}
	}

	/**
	 * Reads a whole file into memory and returns null if it cannot be opened or read.
	 */
	private byte[] getImage(final String fileName) {
		final ByteArrayOutputStream imageout = new ByteArrayOutputStream();

		DataInputStream input = null;
		FileInputStream fin = null;

		try {
			fin = context.openFileInput(fileName);
			input = new DataInputStream(fin);

			// Reads 512 bytes at a time until read reports end of file; a 1300-byte image arrives
			// as 512, 512 and 276 bytes.
			final byte[] buffer = new byte[512];
			while (true) {
				final int bytes = fin.read(buffer);
				if (bytes <= 0) {
					break;
				}
				imageout.write(buffer, 0, bytes);
			}

			return imageout.toByteArray();

		} catch (final Exception e) {
			return null;
		} finally {
			Close.close(input);
			Close.close(fin);
			Close.close(imageout);
		}

	}

	/**
	 * A null image writes no file; write errors are dropped silently, leaving that image absent or
	 * partial.
	 */
	private void putImage(final String filename, final byte[] image) {
		if (null == image) {
			return;
		}

		DataOutputStream output = null;
		FileOutputStream fout = null;
		try {
			fout = context.openFileOutput(filename, Context.MODE_PRIVATE);
			output = new DataOutputStream(fout);
			output.write(image);

		} catch (final Exception e) {
		} finally {
			Close.close(output);
			Close.close(fout);
		}
	}
}
