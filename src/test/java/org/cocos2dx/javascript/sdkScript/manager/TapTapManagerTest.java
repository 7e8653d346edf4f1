/*
 * Drives TapTapManager against the sign-in and anti-addiction SDK classes. Each test first builds
 * AppActivity, then initialises sign-in and the real-name check, which clears any earlier check
 * state. The tests show the intended flow. checktaptapLogin opens the login for a new player, or
 * goes straight to the real-name check for a player already signed in. A successful sign-in sends
 * openid, unionid and name to the script and opens the check for that openid. Only answer code 500
 * enters the game. evaluated() must idle the main looper because the script call is posted there.
 */
package org.cocos2dx.javascript.sdkScript.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.Profile;
import com.taptap.sdk.RegionType;
import com.taptap.sdk.TapLoginHelper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.sdkScript.config.AppConfig;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TapTapManagerTest {
    /**
     * The avatar is set but never reaches the script: only openid, unionid and name are sent.
     */
    private static final Profile PLAYER = new Profile("open-1", "union-1", "Mei", "avatar.png");

    @Before
    public void startGame() {
        Robolectric.buildActivity(AppActivity.class).setup();
        TapTapManager.taptapInitOnly();
        TapTapManager.taptapAntiAddictionInit();
    }

    /**
     * Idles first, so posted evaluations are logged under the bridge tag before they are
     * collected.
     */
    private static List<String> evaluated() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    private static void signIn() {
        TapTapManager.taptapLoginOnly();
        TapLoginHelper.signIn(PLAYER);
    }

    @Test
    public void launcherStartsAppActivity() {
        // Cleared first, so assertSame proves this launch set the field and not the @Before
        // activity.
        AppActivity.sSelfActivity = null;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        assertSame(activity, AppActivity.sSelfActivity);
    }

    @Test
    public void initUsesTheClientIdInChina() {
        assertEquals(AppConfig.TapTapClientId, TapLoginHelper.getClientId());
        assertEquals(RegionType.CN, TapLoginHelper.getConfig().regionType);
    }

    @Test
    public void antiAddictionEntersOnlyOn500AndReopensOn9002() {
        AntiAddictionFunctionConfig config = AntiAddictionUIKit.getConfig();
        // Payment and online-time limits are on, and the switch-account option is off.
        assertTrue(config.paymentLimit && config.onLineTimeLimit);
        assertFalse(config.switchAccountShown);
        assertEquals(AppConfig.TapTapClientId, AntiAddictionUIKit.getClientId());
        signIn();

        // After 9002 the check is open again, although answer had closed it. Code 1030 leaves it
        // closed without entering. Only after taptapAntiAddictionTapLogin reopens it does 500
        // enter the game.
        AntiAddictionUIKit.answer(9002);
        assertTrue(AntiAddictionUIKit.isCheckOpen());
        assertFalse(AntiAddictionUIKit.isGameEntered());
        AntiAddictionUIKit.answer(1030);
        assertFalse(AntiAddictionUIKit.isCheckOpen());
        assertFalse(AntiAddictionUIKit.isGameEntered());

        TapTapManager.taptapAntiAddictionTapLogin();
        AntiAddictionUIKit.answer(500);
        assertTrue(AntiAddictionUIKit.isGameEntered());
    }

    @Test
    public void returningPlayerSkipsTheSignIn() {
        signIn();
        AntiAddictionUIKit.answer(500);
        // Re-initialising acts as a relaunch. With the profile still signed in, checktaptapLogin
        // skips the login and opens the check for open-1.
        TapTapManager.taptapInitOnly();
        TapTapManager.taptapAntiAddictionInit();

        TapTapManager.checktaptapLogin();
        assertFalse(TapLoginHelper.isLoginOpen());
        assertTrue(AntiAddictionUIKit.isCheckOpen());
        assertEquals("open-1", AntiAddictionUIKit.getCheckedUserId());
    }

    @Test
    public void newPlayerIsAskedToSignIn() {
        TapTapManager.checktaptapLogin();
        assertTrue(TapLoginHelper.isLoginOpen());
        assertFalse(AntiAddictionUIKit.isCheckOpen());
    }

    @Test
    public void signInSendsThePlayerToTheScriptAndStartsTheRealNameCheck() {
        signIn();
        // The three values are joined by commas inside one double-quoted argument to
        // window.XRole.tapLogin.
        assertEquals(List.of("window.XRole.tapLogin(\"open-1,union-1,Mei\")"), evaluated());
        assertEquals("open-1", AntiAddictionUIKit.getCheckedUserId());
    }

    @Test
    public void cancelledSignInOpensAgainAndAFailedOneDoesNot() {
        TapTapManager.taptapLoginOnly();
        // Cancelling reopens the login. A failure closes it, sends nothing to the script and
        // starts no check.
        TapLoginHelper.cancel();
        assertTrue(TapLoginHelper.isLoginOpen());
        TapLoginHelper.fail("network down");
        assertFalse(TapLoginHelper.isLoginOpen());
        assertTrue(evaluated().isEmpty());
        assertNull(AntiAddictionUIKit.getCheckedUserId());
    }

    @Test
    public void realNameCheckIsForTheSignedInOpenid() {
        signIn();
        AntiAddictionUIKit.answer(1000);
        // After an answer, calling this again reopens the check for the same signed-in openid.
        TapTapManager.taptapAntiAddictionTapLogin();
        assertTrue(AntiAddictionUIKit.isCheckOpen());
        assertEquals("open-1", AntiAddictionUIKit.getCheckedUserId());
    }

    @Test
    public void sendUserKeepsAQuotedNameInOneScriptString() {
        // Each double quote and each backslash in the values gets a backslash before it. The quote
        // and parenthesis inside the name therefore stay within the one script string, and the
        // three values still share a single call.
        TapTapManager.sendUser("o\"1", "u\\1", "Mei\"); alert(1); (\"");
        assertEquals(List.of("window.XRole.tapLogin(\"o\\\"1,u\\\\1,Mei\\\"); alert(1); (\\\"\")"), evaluated());
    }
}
