/*
 * Activity that stores itself in a static field when created; TapTapManagerTest expects the
 * launcher intent to start it.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

public class AppActivity extends Activity {
    public static AppActivity sSelfActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sSelfActivity = this;
    }
}
