// Stand-in for the TapTap sign-in SDK (not served here), a sign-in service that is not rebuilt.
// It keeps the registered callback and the signed-in account, stored in the SharedPreferences of
// the context given to init so that a returning player stays signed in. startTapLogin opens the
// stand-in's sign-in; the player (the example or a test) answers it with signIn, cancel or fail.
// Nothing here answers or calls back by itself.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.taptap.sdk.net.Api;

import java.util.UUID;

public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static SharedPreferences store;
    private static String clientId;
    private static LoginSdkConfig config;
    private static TapLoginResultCallback callback;
    private static boolean loginOpen;

    public static void init(Context context, String aclientId, LoginSdkConfig aconfig) {
        store = context.getSharedPreferences("taptap_login_stand_in", Context.MODE_PRIVATE);
        clientId = aclientId;
        config = aconfig;
        callback = null;
        loginOpen = false;
    }

    public static AccessToken getCurrentAccessToken() {
        String token = store.getString("token", null);
        return token == null ? null : new AccessToken(token);
    }

    public static Profile getCurrentProfile() {
        if (!store.contains("openid")) {
            return null;
        }
        return new Profile(store.getString("openid", ""), store.getString("unionid", ""),
                store.getString("name", ""), store.getString("avatar", ""));
    }

    /**
     * Answers at once, on the calling thread, from the stored account, whereas the real SDK
     * fetches the profile over the network.
     */
    public static void fetchProfileForCurrentAccessToken(Api.ApiCallback<Profile> apiCallback) {
        Profile profile = getCurrentAccessToken() == null ? null : getCurrentProfile();
        if (profile == null) {
            apiCallback.onError(new AccountGlobalError("no account is signed in"));
        } else {
            apiCallback.onSuccess(profile);
        }
    }

    public static void registerLoginCallback(TapLoginResultCallback aCallback) {
        callback = aCallback;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        // The activity and permissions are ignored, unlike the real SDK, which uses them to open
        // the TapTap sign-in.
        loginOpen = true;
    }

    // The stand-in's side: what init was given, whether the sign-in is open, and the player's answers.

    public static String getClientId() {
        return clientId;
    }

    public static LoginSdkConfig getConfig() {
        return config;
    }

    public static boolean isLoginOpen() {
        return loginOpen;
    }

    public static void signIn(Profile profile) {
        String token = UUID.randomUUID().toString();
        store.edit()
                .putString("token", token)
                .putString("openid", profile.getOpenid())
                .putString("unionid", profile.getUnionid())
                .putString("name", profile.getName())
                .putString("avatar", profile.getAvatar())
                .commit();
        answer().onLoginSuccess(new AccessToken(token));
    }

    public static void cancel() {
        answer().onLoginCancel();
    }

    public static void fail(String message) {
        answer().onLoginError(new AccountGlobalError(message));
    }

    private static TapLoginResultCallback answer() {
        if (!loginOpen || callback == null) {
            throw new IllegalStateException("the sign-in is not open");
        }
        loginOpen = false;
        return callback;
    }
}
