/*
 * Opens, closes and deletes files in the app's private storage as Data streams. The close helpers
 * accept null and ignore close errors, so callers can run them in finally blocks even when opening
 * failed.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.commons.util.Randomizer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageAndroidUtil {

  public static DataOutputStream openFileForWriting(Context context, String filename) throws IOException {
    // MODE_PRIVATE without MODE_APPEND truncates an existing file, so each write replaces the
    // whole content.
    return new DataOutputStream(context
        .openFileOutput(filename, Context.MODE_PRIVATE));
  }

  public static DataInputStream openFileForReading(Context context, String filename) throws IOException {
    return new DataInputStream(context.openFileInput(filename));
  }

  public static void closeFile(InputStream inputStream) {
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (IOException stayCalm) {

      }
    }
  }

  public static void closeFile(OutputStream outputStream) {
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (IOException stayCalm) {

      }
    }
  }

  public static void deleteFile(Context context, String filename) {
    // Overwrites the contents with 10000 random bytes before deleting. A missing file is first
    // created by the overwrite and then removed, and a failed overwrite does not stop the delete.
    overwriteFileWithGarbage(context, filename);
    context.deleteFile(filename);
  }

  private static void overwriteFileWithGarbage(Context context, String filename) {
    DataOutputStream dataOutputStream = null;
    try {
      dataOutputStream = openFileForWriting(context, filename);
      byte[] randomBytes = Randomizer.createRandomByteArray(10000);
      dataOutputStream.write(randomBytes);
    } catch (Exception tilDeath) {

    } finally {
      closeFile(dataOutputStream);
    }
  }
}
