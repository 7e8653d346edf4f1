// Stand-in for the TapTap anti-addiction SDK (not served here), a service that is not rebuilt.
// init keeps the config and callback; startup opens the real-name check for a user id; the player
// (the example or a test) answers it with a code through answer; enterGame records the entry.
// Nothing here answers or calls back by itself.
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;

import java.util.HashMap;

public class AntiAddictionUIKit {
    private static String clientId;
    private static AntiAddictionFunctionConfig config;
    private static AntiAddictionUICallback callback;
    private static String checkedUserId;
    private static boolean checkOpen;
    private static boolean gameEntered;

    public static void init(Activity activity, String aclientId, AntiAddictionFunctionConfig aconfig,
                            AntiAddictionUICallback acallback) {
        clientId = aclientId;
        config = aconfig;
        callback = acallback;
        checkedUserId = null;
        checkOpen = false;
        gameEntered = false;
    }

    public static void startup(Activity activity, boolean useTapLogin, String userId) {
        if (callback == null) {
            throw new IllegalStateException("AntiAddictionUIKit.init has not run");
        }
        checkedUserId = userId;
        checkOpen = true;
    }

    public static void enterGame() {
        gameEntered = true;
    }

    // The stand-in's side: what init was given, the open check, the player's answer.

    public static String getClientId() {
        return clientId;
    }

    public static AntiAddictionFunctionConfig getConfig() {
        return config;
    }

    public static String getCheckedUserId() {
        return checkedUserId;
    }

    public static boolean isCheckOpen() {
        return checkOpen;
    }

    public static boolean isGameEntered() {
        return gameEntered;
    }

    public static void answer(int code) {
        if (!checkOpen) {
            throw new IllegalStateException("no real-name check is open");
        }
        checkOpen = false;
        callback.onCallback(code, new HashMap<String, Object>());
    }
}
