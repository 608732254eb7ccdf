package com.weldenex.alnenix.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class which provides method to get and set values into DeviceSharedPreference
 * This will store information like about user, status, pref file
 */


public class Pref {
  private Context mContext;
  /**
   * Every method reopens the private file "alnenix_data" (MODE_PRIVATE) and writes with commit(), which
   * blocks until the value is saved.
   */
  public Pref(Context context){
    mContext = context;
  }
  public String get(String key) {
    SharedPreferences sp = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    String value = null;
    try {
      // Null when the key is missing. A value stored with another type throws, and the catch also
      // yields null.
      value = sp.getString(key, null);
    } catch (Exception ignored) {
    }
    return value;
  }

  /**
   * @param key to get value
   */
  public String getString(String key, String def) {
    SharedPreferences prefs = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    // If the stored value has another type, the result is null, not def.
    String value = null;
    try {
      value = prefs.getString(key, def);
    } catch (Exception ignored) {
    }
    return value;
  }

  /**
   * @param key to get value
   */
  public int getInt(String key, int def) {
    // Starts at 0, not def, so a value stored with another type returns 0.
    int value = 0;
    SharedPreferences prefs = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    try {
      value = prefs.getInt(key, def);
    } catch (Exception ignored) {
    }
    return value;
  }

  /**
   * @param key to get value
   */
  public long getLong(String key, long def) {
    SharedPreferences prefs = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    // As in getInt, a value stored with another type returns 0, not def.
    long value = 0;
    try {
      value = prefs.getLong(key, def);
    } catch (Exception ignored) {
    }
    return value;
  }

  /**
   * @param key to get value
   */
  public boolean getStatus(String key) {
    long currentTime = System.currentTimeMillis();
    // 86400000 ms is 24 hours. The flag counts only within a day of the last putStatus write, and
    // with no timestamp stored it is always false.
    if (currentTime < getLong("statusTimestamp", 0) + 86400000) {
      return getBoolean(key);
    }
    return false;
  }

  /**
   * @param key,value of status
   */
  public void putStatus(String key, boolean value) {
    long currentTime = System.currentTimeMillis();
    // Writes only when the single shared timestamp is over 24 hours old. Any later call within
    // that day is dropped, whatever the key.
    if (currentTime > getLong("statusTimestamp", 0) + 86400000) {
      putLong("statusTimestamp", System.currentTimeMillis());
      put(key, value);
    }
  }

  /**
   * @param key to get value
   */
  public boolean getBoolean(String key) {
    SharedPreferences sp = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    boolean value = false;
    try {
      value = sp.getBoolean(key, false);
    } catch (Exception ignored) {
    }
    return value;
  }

  /**
   * @param key and set value of string type
   */
  public void put(String key, String value) {
    SharedPreferences prefs = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * @param key and set value of boolean type
   */
  public void put(String key, boolean value) {
    SharedPreferences prefs = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  /**
   * @param key and set value of int type
   */
  public void putInt(String key, int value) {
    SharedPreferences prefs = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * @param key and set value of long type
   */
  public void putLong(String key, long value) {
    SharedPreferences prefs = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    editor.commit();
  }

  /**
   * @param key check particular key present in the file or not
   */
  public boolean isContains(String key) {
    SharedPreferences prefs = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    return prefs.contains(key);
  }

  /**
   * @param key delete key
   */
  public void delete(String key) {
    SharedPreferences prefs = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(key);
    editor.commit();
  }

  public void deletePrefFile() {
    SharedPreferences prefs = mContext.getSharedPreferences("alnenix_data", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    // Removes every key in the file, including statusTimestamp.
    editor.clear();
    editor.commit();
  }
}
