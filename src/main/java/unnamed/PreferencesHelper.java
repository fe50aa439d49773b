/*
 * Stores int and boolean values in the app's default SharedPreferences under the keys "nearby" and
 * "type_user". Static initialization sets the keys and user-type codes, then creates the single
 * instance, and the constructor stores that instance in instance. Each read and write does nothing
 * when the Context is null. In that case reads return the same defaults as a missing key: -1 for
 * ints and false for booleans. Companion forwards to the same static methods and fields.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PreferencesHelper {
  public static PreferencesHelper instance = null;
  public static String nearbyKey;
  public static String userTypeKey;
  // The stored user type codes: 1 = saloon staff and 2 = client.
  public static int saloonUserType;
  public static int clientUserType;
  
  static
  {
    nearbyKey = "nearby";
    userTypeKey = "type_user";
    saloonUserType = 1;
    clientUserType = 2;
    // The result is not kept here because the constructor itself assigns instance.
    new PreferencesHelper();
  }
  
  private PreferencesHelper()
  {
    instance = this;
    nearbyKey = "nearby";
    userTypeKey = "type_user";
    saloonUserType = 1;
    clientUserType = 2;
  }
  
  public final String getNearbyKey()
  {
    return nearbyKey;
  }
  
  public static String getUserTypeKey()
  {
    return userTypeKey;
  }
  
  public final int getSaloonUserType()
  {
    return saloonUserType;
  }
  
  public final int getClientUserType()
  {
    return clientUserType;
  }
  
  public static void putInt(Context context, String key, int value)
  {
    if (context != null) {
      // commit writes synchronously on the calling thread; its boolean success result is ignored.
      PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }
  }
  
  public static boolean getBoolean(Context context, String key)
  {
    if (context != null) {
      // A flag that was never stored reads as false.
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
    return false;
  }
  
  public static int getInt(Context context, String key)
  {
    if (context != null) {
      // The -1 default separates "never stored" from the codes 1 and 2. For example, getInt(ctx,
      // "type_user") on a fresh install returns -1.
      return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
    }
    return -1;
  }
  
  public static void putBoolean(Context context, String key, boolean value)
  {
    if (context != null) {
      PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
  }

  /**
   * The same store in the form SplashActivity and MaintenanceActivity call it.
   */
  public static final class Companion
  {
    public static void putInt(Context context, String key, int value)
    {
      // Forwarding keeps Companion and the outer class on one store with the same defaults.
      PreferencesHelper.putInt(context, key, value);
    }

    public static int getInt(Context context, String key)
    {
      return PreferencesHelper.getInt(context, key);
    }

    public static String getUserTypeKey()
    {
      return userTypeKey;
    }

    public static int getSaloonUserType()
    {
      return saloonUserType;
    }

    public static int getClientUserType()
    {
      return clientUserType;
    }
  }
}
