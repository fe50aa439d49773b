package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Holds preference keys and user type codes and reads and writes default shared preferences. A
 * null context makes reads return defaults and skips writes.
 */
public final class PreferencesHelper {
  public static PreferencesHelper instance = null;
  private static String nearbyKey;
  private static String userTypeKey;
  private static int typeClient;
  private static int typeEmployee;
  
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
  
  public final String getUserTypeKey()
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
  
  public final void putInt(Context paramContext, String paramString, int paramInt)
  {
    if (paramContext != null) {
      // commit writes synchronously, and its boolean result is ignored.
      PreferenceManager.getDefaultSharedPreferences(paramContext).edit().putInt(paramString, paramInt).commit();
    }
  }
  
  public final boolean getBoolean(Context paramContext, String paramString)
  {
    if (paramContext != null) {
      return PreferenceManager.getDefaultSharedPreferences(paramContext).getBoolean(paramString, false);
    }
    return false;
  }
  
  public final int getInt(Context paramContext, String paramString)
  {
    if (paramContext != null) {
      // -1 means the key is missing or the context was null.
      return PreferenceManager.getDefaultSharedPreferences(paramContext).getInt(paramString, -1);
    }
    return -1;
  }
  
  public final void putBoolean(Context paramContext, String paramString, boolean paramBoolean)
  {
    if (paramContext != null) {
      PreferenceManager.getDefaultSharedPreferences(paramContext).edit().putBoolean(paramString, paramBoolean).commit();
    }
  }
}
