/*
 * Static wrapper around Crittercism that sets the username attached to its reports.
 */
package com.obtarel.indy;

import com.crittercism.app.Crittercism;

public class CrittercismProxy {
	static protected final String TAG = Crittercism.class.getSimpleName();
	
	public static void SetUsername(String userid){
		Crittercism.setUsername(userid);
	}


}
