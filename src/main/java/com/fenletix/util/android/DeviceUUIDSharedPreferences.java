/*
 * Keeps one generated id under key "uuid" in a private SharedPreferences file, created on first
 * read and reused afterwards. Instances hold a Context and forward to the static helpers; reset
 * removes the key so the next get produces a new id.
 */
package com.fenletix.util.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenletix.commons.util.UUID;

public class DeviceUUIDSharedPreferences {

  /**
   * apply() updates the in-memory preferences at once and writes to disk in the background.
   */
  public static void reset(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
    editor.remove(KEY_UUID);
    editor.apply();
  }

  // *************************************************************************************************************
  // ************* All against instance method below here
  // *************************************************************************************************************

  private static final String NAME = "sharedpreferences";
  private static final String KEY_UUID = "uuid";

  private final Context context;

  public DeviceUUIDSharedPreferences(Context context) {
    this.context = context;
  }

  public String get() {
    return get(this.context);
  }

  // *************************************************************************************************************
  // ************* Static methods below here
  // *************************************************************************************************************

  private static String get(Context context) {
    // getString yields null when the key is absent, which is the case on first use or after reset.
    String result = getUUID(context);
    if (result == null) {
      result = UUID.get();
      putUUID(context, result);
    }
    return result;
  }

  private static String getUUID(Context context) {
    return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY_UUID, null);
  }

  /**
   * Because apply() updates memory immediately, a following get in the same process sees this id
   * even before the disk write finishes.
   */
  private static void putUUID(Context context, String instanceId) {
    SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
    editor.putString(KEY_UUID, instanceId);
    editor.apply();
  }
}
