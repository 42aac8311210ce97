/*
 * Reads and writes string values in named SharedPreferences files opened in private mode, saving
 * through apply and falling back to commit.
 */
package com.renririo;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

  public static final String DEFAULT_STRING_VALUE = "";


  /**
   * apply saves asynchronously; on platforms without it, the NoSuchMethodError is caught and
   * commit saves synchronously instead.
   */
  public static void commitChanges(SharedPreferences.Editor editor)
  {
    try
    {
      editor.apply();
    }
    catch (NoSuchMethodError e)
    {
      editor.commit();
    }
  }

  private static SharedPreferences getPreferences(Context context, String name)
  {
    return context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public static String getString(Context context, String sharedPreferencesName, String key)
  {
    SharedPreferences sharedPreferences = getPreferences(context, sharedPreferencesName);
    // A missing key returns the empty DEFAULT_STRING_VALUE, never null.
    return sharedPreferences.getString(key, DEFAULT_STRING_VALUE);
  }

  public static void setString(Context context, String sharedPreferencesName, String key, String value)
  {
    SharedPreferences.Editor editor = getPreferences(context, sharedPreferencesName).edit();
    editor.putString(key, value);
    commitChanges(editor);
  }

}
