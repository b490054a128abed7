/*
 * Reads app and device identity from a Context at construction into package-private string fields:
 * package name, version code, a per-install UUID and network operator name. The UUID lives in
 * private shared preferences; if none is stored a random one is made and saved, and if the stored
 * text fails to parse a random one is used without saving it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public final class AppInfo
{
  String packageName = "";
  String appVersion = "";
  String uuid = "";
  String carrier = "";
  
  public AppInfo(Context context)
  {
    this.packageName = context.getPackageName();
    
    String appVersion;
    try {
      // Version code as decimal text, e.g. 42 gives "42"; a failed lookup leaves it empty.
      appVersion = String.valueOf(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionCode);
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      appVersion = "";
    }
    this.appVersion = appVersion;
    
    SharedPreferences sp = context.getSharedPreferences("com.mobage.shared", Context.MODE_PRIVATE);
    String uuidString = "";
    try
    {
      // A non-string value under the key raises ClassCastException, which leaves the text empty
      // and so forces a new UUID.
      uuidString = sp.getString("com.mobage.shared.uuid", "");
    } catch (ClassCastException e) {
      e.printStackTrace();
    }
    UUID uuid;
    if (uuidString.length() == 0)
    {
      uuid = UUID.randomUUID();
      sp.edit().putString("com.mobage.shared.uuid", uuid.toString()).commit();
    } else
    {
      try {
        uuid = UUID.fromString(uuidString);
        if (uuid == null) {
          uuid = UUID.randomUUID();
        }
      } catch (NullPointerException e) {
        e.printStackTrace();
        uuid = UUID.randomUUID();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        uuid = UUID.randomUUID();
      }
    }
    this.uuid = uuid.toString();
    
    TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String carrier = manager.getNetworkOperatorName();
    if ((carrier != null) && (carrier.length() > 0)) {
      this.carrier = carrier;
    } else {
      this.carrier = "";
    }
  }

}
