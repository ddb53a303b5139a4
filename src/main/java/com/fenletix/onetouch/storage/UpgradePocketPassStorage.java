/*
 * Moves data left in an older file format into the current storage. start finds each old profile
 * file, and for each one convertProfile reads the old versioned JSON profile, stores it as a
 * ProfileOATH, renames its key file to the new token name, deletes the old profile file and then
 * converts the old theme with its four images. Every conversion failure is caught inside the
 * class, so a bad file does not stop start. A profile whose conversion fails before the delete
 * keeps its old file and is tried again on a later start.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.android.util.FileUtil;
import com.fenletix.commons.util.Close;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.profile.ProfileOATH;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class UpgradePocketPassStorage {
	/**
	 * Leading ints that the old profile and theme files must carry; any other version makes the
	 * read throw.
	 */
	private static final int PROFILE_VERSION = 4;
	private static final int THEME_VERSION = 2;

	private final Context context;
	private final StorageAndroid storage;

	public UpgradePocketPassStorage(final Context context) {
		this.context = context;
		storage = new StorageAndroid(context);
	}

	public void start() {
		final String[] filesDir = context.getFilesDir().list();
		if (null == filesDir) {
			return;
		}
		for (final String file : filesDir) {
			if (file.endsWith(".profile")) {
				// replace strips every occurrence, so "a.profile" gives "a", the old hash that the
				// key and theme file names are built from.
				final String filename = file.replace(".profile", "");

				convertProfile(filename);

			}
		}

	}

	private void convertProfile(final String fileNamehash) {
		try {

			final String pocketPassProfileFile = fileNamehash + ".profile";
			final PocketPassProfile pocketPassProfile = getPocketPassProfile(pocketPassProfileFile);

			final ProfileOATH profile = new ProfileOATH();
			profile.issuer = pocketPassProfile.issuer;
			profile.username = pocketPassProfile.accountName;
			profile.lock.lock_required = pocketPassProfile.pinMode;

			// A failure here leaves the old profile file, so the next start converts it again.
			storage.putProfile(profile);

			// OATHToken
			convertOATHToken(profile, fileNamehash);

			// Delete old profile
			new FileUtil(context).deleteFile(pocketPassProfileFile);

			// Theme
			convertTheme(profile, fileNamehash);
		} catch (final Exception e) {

		}
	}

	/**
	 * Moves the old key file to the new profile's hash name with the .oathtoken suffix.
	 */
	private void convertOATHToken(final ProfileOATH profile,
			final String fileNamehash) {
		final String pocketPassKeyFilename = fileNamehash + ".key";
		final String newPhenixTokenFilename = profile.getFileNameHash()
				+ ".oathtoken";
		new FileUtil(context).renameFile(pocketPassKeyFilename,
				newPhenixTokenFilename);

	}

	/**
	 * If the old theme cannot be read, the exception skips both the deletes and putTheme, so the
	 * old theme files stay on disk and no theme is stored for the profile.
	 */
	private void convertTheme(final ProfileOATH profile,
			final String oldHash) {
		try {
			final String themeFileName = oldHash + ".theme";
			final String themeBackgroundPortrait = oldHash + ".portrait.theme";
			final String themeBackgroundLandscape = oldHash + ".landscape.theme";
			final String themeLogoPortrait = oldHash + ".logo.portrait.theme";
			final String themeLogoLandscape = oldHash + ".logo.landscape.theme";

			final Theme theme = getPocketPassTheme(themeFileName,
					themeBackgroundPortrait, themeBackgroundLandscape,
					themeLogoPortrait, themeLogoLandscape);

			// Delete existing theme
			new FileUtil(context).deleteFile(themeFileName);
			new FileUtil(context).deleteFile(themeBackgroundPortrait);
			new FileUtil(context).deleteFile(themeBackgroundLandscape);
			new FileUtil(context).deleteFile(themeLogoPortrait);
			new FileUtil(context).deleteFile(themeLogoLandscape);

			storage.putTheme(profile, theme);
		} catch (final Exception e) {
			// No object and no file
		}
	}

	/**
	 * Any failure, including a wrong version, is rethrown as one RuntimeException, so
	 * convertProfile abandons this profile before writing anything.
	 */
	private PocketPassProfile getPocketPassProfile(final String filename) {
		DataInputStream input = null;
		FileInputStream fin = null;
		try {
			fin = context.openFileInput(filename);
			input = new DataInputStream(fin);
			final int version = input.readInt();
			if (PROFILE_VERSION != version) {
				throw new RuntimeException("Incorrect version " + version
						+ ", expected " + PROFILE_VERSION);
			}

			// The profile body is a single UTF string holding JSON; getBytes uses the platform
			// default charset.
			return PocketPassProfile
					.parseJson(input.readUTF().getBytes());
		} catch (final Exception e) {
			throw new RuntimeException("Profile not found " + e, e);
		} finally {
			Close.close(input);
			Close.close(fin);
		}
	}

	/**
	 * Reads six colours in the same order the current theme record uses, then the four image files
	 * named by the caller.
	 */
	private Theme getPocketPassTheme(final String filenameTheme,
			final String filenamePortrait, final String filenameLandscape,
			final String filenameLogoPortrait, final String filenameLogoLandscape) {
		DataInputStream input = null;
		InputStream fin = null;
		try {
			fin = context.openFileInput(filenameTheme);
			input = new DataInputStream(fin);
			final int version = input.readInt();
			if (THEME_VERSION != version) {
				throw new RuntimeException("Incorrect version " + version
						+ " expected " + THEME_VERSION);
			}

			final Theme theme = new Theme();
			theme.color_text = input.readUTF();
			theme.color_text_shadow = input.readUTF();
			theme.color_timebar = input.readUTF();
			theme.color_timebar_background = input.readUTF();
			theme.color_button_text = input.readUTF();
			theme.color_button_background = input.readUTF();

			theme.image_background_portrait = new FileUtil(context)
					.readFile(filenamePortrait);
			theme.image_background_landscape = new FileUtil(context)
					.readFile(filenameLandscape);
			theme.image_logo_portrait = new FileUtil(context)
					.readFile(filenameLogoPortrait);
			theme.image_logo_landscape = new FileUtil(context)
					.readFile(filenameLogoLandscape);

			return theme;
		} catch (final Exception e) {
			// Only the cause's text is kept in the message; convertTheme catches this exception.
			throw new RuntimeException("" + e);
		} finally {
			Close.close(input);
			Close.close(fin);
		}
	}
}
