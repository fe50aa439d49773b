package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Holds preference keys and user type codes and reads and writes default shared preferences. A
 * null context makes reads return defaults and skips writes.
 */
public final class PreferencesHelper {
  public static PreferencesHelper instance = null;
  public static String nearbyKey;
  public static String userTypeKey;
  // EnterActivity stores typeClient for saloon staff and typeEmployee for a client, so the stored
  // codes are 1 = saloon staff and 2 = client, whatever these two names say.
  public static int typeClient;
  public static int typeEmployee;
  
  static
  {
    nearbyKey = "nearby";
    userTypeKey = "type_user";
    typeClient = 1;
    typeEmployee = 2;
    // The constructor stores itself in instance, so this call alone creates the shared object.
    new PreferencesHelper();
  }
  
  private PreferencesHelper()
  {
    instance = this;
    nearbyKey = "nearby";
    userTypeKey = "type_user";
    typeClient = 1;
    typeEmployee = 2;
  }
  
  public final String getNearbyKey()
  {
    return nearbyKey;
  }
  
  public static String getUserTypeKey()
  {
    return userTypeKey;
  }
  
  public final int getTypeClient()
  {
    return typeClient;
  }
  
  public final int getTypeEmployee()
  {
    return typeEmployee;
  }
  
  public static void putInt(Context paramContext, String paramString, int paramInt)
  {
    if (paramContext != null) {
      // commit writes synchronously, and its boolean result is ignored.
      PreferenceManager.getDefaultSharedPreferences(paramContext).edit().putInt(paramString, paramInt).commit();
    }
  }
  
  public static boolean getBoolean2(Context paramContext, String paramString)
  {
    if (paramContext != null) {
      return PreferenceManager.getDefaultSharedPreferences(paramContext).getBoolean(paramString, false);
    }
    return false;
  }
  
  public static int getInt(Context paramContext, String paramString)
  {
    if (paramContext != null) {
      // -1 means the key is missing or the context was null.
      return PreferenceManager.getDefaultSharedPreferences(paramContext).getInt(paramString, -1);
    }
    return -1;
  }
  
  public static void putBoolean2(Context paramContext, String paramString, boolean paramBoolean)
  {
    if (paramContext != null) {
      PreferenceManager.getDefaultSharedPreferences(paramContext).edit().putBoolean(paramString, paramBoolean).commit();
    }
  }

  public static void putInt2(Context paramContext, String paramString, int paramInt)
  {
    putInt(paramContext, paramString, paramInt);
  }

  /**
   * The same store in the form SplashActivity and MaintenanceActivity call it.
   */
  public static final class Companion
  {
    public static void putInt(Context paramContext, String paramString, int paramInt)
    {
      PreferencesHelper.putInt(paramContext, paramString, paramInt);
    }

    public static int getInt(Context paramContext, String paramString)
    {
      return PreferencesHelper.getInt(paramContext, paramString);
    }

    public static String getUserTypeKey()
    {
      return userTypeKey;
    }

    public static int getSaloonUserType()
    {
      return typeClient;
    }

    public static int getClientUserType()
    {
      return typeEmployee;
    }
  }
}
