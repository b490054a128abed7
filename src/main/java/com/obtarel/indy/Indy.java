/*
 * Runs the Cocos2d-x game as an Android activity and gives native or script code static helpers
 * that all go through the single instance stored in me. onCreate stores me first and reads
 * manifest meta-data to decide whether to finish at once. Otherwise it sets up Crittercism crash
 * reporting, the AdService launch URL and Adjust, then hands off to the Cocos2d-x base. Resume and
 * pause are forwarded to SakashoSystem and Adjust, and a new intent updates the launch URL. Every
 * static getter dereferences me, so calling one before onCreate throws a NullPointerException.
 */
package com.obtarel.indy;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.obtarel.a12023163.R;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.a;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdService;

public class Indy extends Cocos2dxActivity {
	static protected final String TAG = Indy.class.getSimpleName();
	
	/**
	 * Stays false until onCreate reads the "mobageemoji" boolean from application meta-data.
	 */
	private boolean isMobageEmojiEnabled = false;

	/**
	 * Assigned at the start of each onCreate and never cleared, so after the activity is recreated
	 * it points at the newest instance.
	 */
	private static Indy me = null;

	// モバゲー絵文字の有効無効
	public static boolean isMobageEmojiEnabled(){
		return me.isMobageEmojiEnabled;
	}
	/**
	 * Passes the live instance to a.b and returns whatever that gives back.
	 */
	public static String getSignature() {
		return a.b(me);
	}

	public static void sendLaunchEvent() {
		AdService.sendLaunchEvent("");
	}

	public static void sendResumeEvent() {
		AdService.sendResumeEvent("");
	}

	/**
	 * Each number is stored as a string, so cpnId 5, playTime 120 and playCount 3 produce
	 * {"cpnId":"5","playTime":"120","playCount":"3"}. If a put throws, value stays null and the
	 * event is still sent with null.
	 */
	public static void sendCustomEventForPlaytimeCampaign(
			int playtimeId, int cpnId, int playTime, int playCount) {
		JSONObject json = new JSONObject();
		String value = null;
		try {
			json.put("cpnId", String.valueOf(cpnId));
			json.put("playTime", String.valueOf(playTime));
			json.put("playCount", String.valueOf(playCount));
			value = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AdService.sendAnalyticsEvent("PLAYTIME_CAMPAIGN", value);
	}


	/**
	 * Returns 0 when the package lookup throws NameNotFoundException.
	 */
	public static int getVersionCode(){
		int versionCode = 0;
		try{
			PackageInfo packageInfo = me.getPackageManager()
					.getPackageInfo(me.getPackageName(),PackageManager.GET_ACTIVITIES);
			versionCode = packageInfo.versionCode;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Falls back to "0" when the package lookup throws; otherwise returns the manifest versionName
	 * as is.
	 */
	public static String getReleaseVersion() {
		String releaseVersion = "0";
		try{
			PackageInfo packageInfo = me.getPackageManager()
					.getPackageInfo(me.getPackageName(),PackageManager.GET_ACTIVITIES);
 			releaseVersion = packageInfo.versionName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return releaseVersion;
	}

	/**
	 * Gives the same number as getVersionCode, as text, so "0" on lookup failure.
	 */
	public static String getBuildVersion() {
		return String.valueOf(getVersionCode());
	}


	/**
	 * Null until the first onCreate runs.
	 */
	public static Object getActivity(){
		return me;
	}

	// Sakasho設定に利用する定数を取得
	public static String getSakashoServerMode(){ return me.getString(R.string.sakasho_server_mode); }
	/**
	 * Each of these getters reads a string resource through the stored instance, so it needs
	 * onCreate to have run.
	 */
	public static String getSakashoGameId(){ return me.getString(R.string.sakasho_game_id); }
	public static String getSakashoCommonKey(){ return me.getString(R.string.sakasho_common_key); }

	// Sakasho設定 (ネイティブ実装)
	private native void initializeSakasho(int servermode, String gameid, String commonkey);

	//
	// Cocos2dxActivity
	//

    static {
        // Runs once when the class is initialized, which is before any native method such as
        // initializeSakasho is called.
        System.loadLibrary("mobageemoji");
    	System.loadLibrary("deal");
        System.loadLibrary("sakasho");
        System.loadLibrary("IndyCppLib");
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        me = this;

		// モバゲー絵文字導入判定
		ApplicationInfo appinfo = null;
		try {
			appinfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Bundle.getBoolean returns false for a missing key, so emoji stays off unless the
		// manifest sets it.
		isMobageEmojiEnabled = appinfo.metaData.getBoolean("mobageemoji");
		// 条件に該当し、モバゲー絵文字が有効な場合は終了する
		if (a.a(this)) {
			// The activity finishes at once only when a.a(this) is true and emoji is enabled,
			// which skips all the SDK setup below.
			if (isMobageEmojiEnabled) {
				// The framework requires super.onCreate even from an activity that finishes at once.
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
		}
    	// A missing DISABLE_CRITTERCISM key reads as false, so crash reporting is on by default.
    	if(appinfo.metaData.getBoolean("DISABLE_CRITTERCISM") == false){
            CrittercismConfig defaultconfig = new CrittercismConfig();
            defaultconfig.setLogcatReportingEnabled(true);
            defaultconfig.setVersionCodeToBeIncludedInVersionString(true); // 常にバージョンコードをクリティサイズムに含む

        	// The custom version name is applied only when this flag is true.
        	boolean overrideVersionName = appinfo.metaData.getBoolean("CrittercismUseCustomVersion");
        	String releasever = appinfo.metaData.getString("CrittercismCustomVersionName");
			if (overrideVersionName)
				defaultconfig.setCustomVersionName(releasever);

            Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_app_id), defaultconfig);
    	}

        Intent intent = getIntent();
        if(null != intent) {
            // The launching intent's data string, which may be null, becomes the launch URL;
            // handleIntent repeats this for intents that arrive later.
            AdService.setLaunchURL(intent.getDataString());
        }

		String appToken = me.getString(R.string.adjust_app_token); // Adjustのアプリトークン
		String environment = me.getString(R.string.adjust_env); // Adjustの環境

		// アプリの起動通知
		AdjustConfig config = new AdjustConfig(me.getApplicationContext(), appToken, environment);
		// ASSERT is Adjust's least verbose log level.
		config.setLogLevel(LogLevel.ASSERT);
		Adjust.onCreate(config);

		this.setResourceID(R.drawable.icon, R.string.app_name);	// Cocos2dxActivityのメソッド

        // Runs last, after the resource ids and all SDK setup above are in place.
        super.onCreate(savedInstanceState);
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
		// Sakasho resumes before the base activity resumes the game view.
		SakashoSystem.resume();

        super.onResume();

        Adjust.onResume();
        // Sends a resume event with an empty argument on every resume, including the first one
        // after launch.
        sendResumeEvent();
    }

    @Override
    protected void onPause() {
		// SakashoSystem.pause() and Adjust.onPause() both run before super.onPause, while onResume
		// calls Adjust.onResume() after its super call.
		SakashoSystem.pause();

        Adjust.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Goes through handleIntent, whose setIntent call makes later getIntent calls return this
        // intent rather than the original launch intent.
        handleIntent(intent);
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        GL2JNIViewUtils.setSurfaceFormat(glSurfaceView,false,16, 8);

	    return glSurfaceView;
	}

	/**
	 * Ignores a null intent; otherwise it makes the intent current and resets the launch URL from
	 * its data string.
	 */
	private void handleIntent(Intent intent) {
        if(null != intent) {
            setIntent(intent);
    
            Bundle b = intent.getExtras();
            if(null != b) {
                String message = b.getString("message");
                String ext = b.getString("extras");
            }
            AdService.setLaunchURL(intent.getDataString());
        }
    }
}
