// Stand-in for the engine's script VM: it logs each script it is asked to evaluate, under TAG.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(final String value) {
        Log.i(TAG, value);
    }
}
