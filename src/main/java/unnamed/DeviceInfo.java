/*
 * Builds a flat JSON object of app, device, locale and time zone values for one device, taking
 * identity fields from a fresh AppInfo and the rest from Build, the resource configuration and the
 * default time zone.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo
{

  public static JSONObject buildDeviceInfo(Context context)
  {
    JSONObject data = new JSONObject();
    AppInfo info = new AppInfo(context);
    String bundleID = info.packageName;
    String appVer = info.appVersion;
    // duid and uiid both carry the same stored UUID.
    String duid = info.uuid;
    String uiid = info.uuid;
    String carrier = info.carrier;
    String device = Build.CPU_ABI;
    String model = Build.MODEL;
    String locale = context.getResources().getConfiguration().locale.toString();
    String os = "A";
    // Turns a locale such as en_US into en-us.
    String accept_lang = locale.toLowerCase(Locale.ENGLISH).replace("_", "-");
    String tz = TimeZone.getDefault().getID();
    String os_ver = Build.VERSION.RELEASE;
    
    try
    {
      data.put("app_ver", appVer);
      data.put("duid", duid);
      data.put("uiid", uiid);
      data.put("bundle_id", bundleID);
      data.put("carrier", carrier);
      data.put("device", device);
      data.put("model", model);
      data.put("accept_lang", accept_lang);
      data.put("locale", locale);
      data.put("tz", tz);
      data.put("os_ver", os_ver);
      data.put("os", os);
    }
    catch (JSONException e)
    {
      // A failing put leaves earlier keys set and later ones absent, and the partial object is
      // still returned.
      e.printStackTrace();
    }
    
    return data;
  }

}
