/*
 * Stand-in for the cocos2d-x engine's Java library class org.cocos2dx.lib.Cocos2dxRenderer (not
 * rebuilt here). Called member only: setKeyDownEnable, whether key presses reach the engine.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    /** Read by the engine before it hands a key press on; the web view turns it off while shown. */
    static volatile boolean sKeyDownEnable = true;

    public static void setKeyDownEnable(boolean enable) {
        sKeyDownEnable = enable;
    }
}
