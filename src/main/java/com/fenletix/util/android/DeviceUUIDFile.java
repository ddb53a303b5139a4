/*
 * Keeps one generated id in an app-private file, created on first read and reused afterwards.
 * Instances hold a Context and forward to static helpers; reset deletes the file so the next get
 * produces a new id.
 */
package com.fenletix.util.android;

import android.content.Context;

import com.fenletix.commons.util.UUID;
import com.fenletix.onetouch.storage.StorageAndroidUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DeviceUUIDFile {

  /**
   * Deleting the file means the next get() reads nothing and writes a new id.
   */
  public static void reset(Context context) {
    StorageAndroidUtil.deleteFile(context, FILENAME_INSTANCE_ID);
  }

  // *************************************************************************************************************
  // ************* All against instance method below here
  // *************************************************************************************************************

  private static final String FILENAME_INSTANCE_ID = "instance_id.txt";

  private final Context context;

  public DeviceUUIDFile(Context context) {
    this.context = context;
  }

  public String get() {
    return get(this.context);
  }

  // *************************************************************************************************************
  // ************* Static methods below here
  // *************************************************************************************************************

  private static String get(Context context) {
    // A null from getUUID leads to a new id being generated and stored before it is returned.
    String result = getUUID(context);
    if (result == null) {
      result = UUID.get();
      putUUID(context, result);
    }
    return result;
  }

  /**
   * Reads the id as the length-prefixed UTF string that writeUTF stores.
   */
  private static String getUUID(Context context) {
    DataInputStream dataInputStream = null;
    try {
      dataInputStream = StorageAndroidUtil.openFileForReading(context, FILENAME_INSTANCE_ID);
      // Returning from inside try still runs the finally block, so the stream is closed.
      return dataInputStream.readUTF();
    } catch (Exception e) {
      // No readable id stored yet: create and store a new one
      String newUuid = UUID.get();
      // Any read failure, including a missing file, produces and stores a new id in place of the
      // stored one.
      putUUID(context, newUuid);
      return newUuid;
    } finally {
      // dataInputStream is still null here if opening the file threw.
      StorageAndroidUtil.closeFile(dataInputStream);
    }
  }

  /**
   * Write failures are swallowed, so the caller still gets the id even when it was not saved, and
   * a later read may create a different one.
   */
  private static void putUUID(Context context, String instanceId) {
    DataOutputStream dataOutputStream = null;
    try {
      dataOutputStream = StorageAndroidUtil.openFileForWriting(context, FILENAME_INSTANCE_ID);
      dataOutputStream.writeUTF(instanceId);
    } catch (Exception e) {
      // Do nothing
    } finally {
      StorageAndroidUtil.closeFile(dataOutputStream);
    }
  }
}
