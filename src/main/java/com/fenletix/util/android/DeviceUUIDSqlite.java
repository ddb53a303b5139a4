/*
 * Keeps one generated id as a name/value row in a small SQLite database, created on first read and
 * reused afterwards. The static get, reset and helper methods each build a new helper, and every
 * instance method opens the database, does one operation and closes it again. SQLiteOpenHelper
 * calls onCreate the first time the database file is opened and onUpgrade when the stored version
 * is older than DATABASE_VERSION.
 */
package com.fenletix.util.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenletix.commons.util.UUID;

public class DeviceUUIDSqlite extends SQLiteOpenHelper {

  /**
   * A null from getUUID, whether no row exists or the read threw, leads to a new id being inserted
   * and returned.
   */
  public static String get(Context context) {
    String result = getUUID(context);
    if (result == null) {
      result = UUID.get();
      putUUID(context, result);
    }
    return result;
  }

  /**
   * A new helper per call, so no open database is kept between calls.
   */
  private static String getUUID(Context context) {
    return new DeviceUUIDSqlite(context).getUUID();
  }

  private static void putUUID(Context context, String uuid) {
    new DeviceUUIDSqlite(context).setUUID(uuid);
  }

  public static void reset(Context context) {
    new DeviceUUIDSqlite(context).deleteUUID();
  }

  // *************************************************************************************************************
  // ************* All against instance method below here
  // *************************************************************************************************************

  private static final int DATABASE_VERSION = 1;
  /**
   * File name of the database; changing it starts from an empty store and so yields a new id.
   */
  private static final String DATABASE_NAME = "phenixiddb";
  private static final String TABLE_PROPERTIES = "properties";

  /**
   * Generic name/value columns, with "uuid" as the only name this class reads or writes.
   */
  private static final String KEY_NAME = "name";
  private static final String KEY_VALUE = "value";

  private static final String KEY_NAME_UUID = "uuid";

  /**
   * Version 1 is passed to SQLiteOpenHelper, which compares it with the version stored in the
   * file.
   */
  public DeviceUUIDSqlite(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    // No key or unique constraint, so each setUUID adds a row rather than replacing one, and
    // getUUID returns whichever matching row the cursor yields first.
    String CREATE_properties_TABLE = "CREATE TABLE " + TABLE_PROPERTIES + "("
      + KEY_NAME + " TEXT, "
      + KEY_VALUE + " TEXT"
      + ")";
    sqLiteDatabase.execSQL(CREATE_properties_TABLE);
  }

  /**
   * Dropping the table removes the stored id too, so after a version bump the next get creates a
   * new one.
   */
  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // Drop older table if existed
    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PROPERTIES);

    // Create tables again
    onCreate(sqLiteDatabase);
  }

  /**
   * Inserts a new row without checking for an existing one; get only calls it after a null read.
   */
  public void setUUID(String uuid) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put(KEY_NAME, KEY_NAME_UUID);
    values.put(KEY_VALUE, uuid);

    // Inserting Row
    db.insert(TABLE_PROPERTIES, null, values);
    db.close(); // Closing database connection
  }

  /**
   * Any exception becomes null, which get treats the same as a missing id.
   */
  public String getUUID() {
    try {
      SQLiteDatabase db = this.getWritableDatabase();
      String result = null;

      // A null projection returns all columns in table order, name then value.
      Cursor cursor = db.query(TABLE_PROPERTIES,
        null, KEY_NAME + "=?",
        new String[]{KEY_NAME_UUID}, null, null, null);

      // With no matching row, moveToFirst() returns false and the result stays null, so get()
      // creates a new id.
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // Index 1 is the value column given that column order.
          result = cursor.getString(1);
        }
        cursor.close();
      }

      db.close();
      return result;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Removes every row named "uuid", so duplicates from repeated inserts are cleared as well.
   */
  public void deleteUUID() {
    SQLiteDatabase db = this.getReadableDatabase();
    db.delete(TABLE_PROPERTIES, KEY_NAME + "=?", new String[]{KEY_NAME_UUID});
    db.close(); // Closing database connection
  }

}
