/*
 * Starts the game side: it launches AppActivity and makes the TapTapManager calls in the game
 * script's order, initialisation and then the login check. It then plays the player: it signs in a
 * profile taken from system properties and answers the real-name check with a code, 500 by
 * default. Idling the main looper lets posted work finish. The test then prints every script
 * string the JavaScript bridge logged, the user id the check was opened for, and whether the game
 * was entered.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import org.cocos2dx.javascript.sdkScript.manager.TapTapManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the game side under Robolectric; see README for the command and its -D settings. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity is set up first, as in TapTapManagerTest's @Before, so
        // AppActivity.sSelfActivity exists before the SDK calls.
        Robolectric.buildActivity(AppActivity.class, launch).setup();

        // The game's script
        TapTapManager.taptapInitOnly();
        TapTapManager.taptapAntiAddictionInit();
        TapTapManager.checktaptapLogin();

        // The player, at the stand-in screens
        TapLoginHelper.signIn(new Profile(System.getProperty("openid", "openid-1"),
                System.getProperty("unionid", "unionid-1"), System.getProperty("name", "Player"), ""));
        // This should be the openid just signed in. TapTapManagerTest expects sign-in to open the
        // check for it.
        String checkedUserId = AntiAddictionUIKit.getCheckedUserId();
        // TapTapManagerTest shows that only code 500 enters the game. Other codes leave
        // isGameEntered false.
        AntiAddictionUIKit.answer(Integer.parseInt(System.getProperty("code", "500")));
        // Runs work posted to the main looper, such as the script call made after sign-in, before
        // the bridge's logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)
                .forEach(log -> System.out.println("evaluated: " + log.msg));
        System.out.println("real-name check for: " + checkedUserId);
        System.out.println("game entered: " + AntiAddictionUIKit.isGameEntered());
    }
}
