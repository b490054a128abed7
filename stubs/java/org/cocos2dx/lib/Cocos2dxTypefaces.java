/*
 * Stand-in for the cocos2d-x engine's Java library class org.cocos2dx.lib.Cocos2dxTypefaces (not
 * rebuilt here). Called member only: get, a typeface loaded from a .ttf file in the app's assets,
 * kept per asset name.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxTypefaces {
    private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    public static synchronized Typeface get(Context context, String assetName) {
        Typeface typeface = sTypefaces.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            sTypefaces.put(assetName, typeface);
        }
        return typeface;
    }
}
