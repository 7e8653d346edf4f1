/*
 * Connects a Cocos2d-x Android game to TapTap login and anti-addiction checks through static
 * methods that share the activity held in AppActivity.sSelfActivity. taptapInitOnly must run
 * first, since the other login calls use the TapLoginHelper it sets up. checktaptapLogin reuses
 * the current token when its profile fetch succeeds and otherwise opens interactive login. A
 * successful login passes the player's ids and name to JavaScript through sendUser and then starts
 * the anti-addiction check keyed on the open id. taptapAntiAddictionInit registers the callback
 * that receives that check's result codes.
 */
package org.cocos2dx.javascript.sdkScript.manager;

import android.util.Log;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.Profile;
import com.taptap.sdk.RegionType;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.net.Api;

import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.sdkScript.config.AppConfig;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class TapTapManager {
    public static void taptapInitOnly(){
        Log.d("TapTap","taptap登录初始化");
        // The region is fixed to CN, and init is given the application context rather than the
        // activity itself.
        LoginSdkConfig loginSdkConfig = new LoginSdkConfig(true, true, RegionType.CN);
        TapLoginHelper.init(AppActivity.sSelfActivity.getApplicationContext(), AppConfig.TapTapClientId, loginSdkConfig);
    }
    //检查tap登录
    public static void checktaptapLogin(){
        // A successful fetch skips the login screen and goes straight to anti-addiction. Any error
        // sends the player to interactive login.
        TapLoginHelper.fetchProfileForCurrentAccessToken(new Api.ApiCallback<Profile>() {
            @Override
            public void onSuccess(Profile profile) {
                Log.d("TapTap","taptap登录onSuccess");
                taptapAntiAddictionTapLogin();
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d("TapTap","taptap登录error"+throwable);
                taptapLoginOnly();
            }
        });
    }
    //防沉迷接口
    public static void taptapAntiAddictionTapLogin(){
        Log.d("TapTap","防沉迷登录");
        String accessToken = TapLoginHelper.getCurrentAccessToken().toJsonString();
        // The TapTap open id identifies the player to the anti-addiction startup, so a current
        // profile must already exist when this runs.
        String openId = TapLoginHelper.getCurrentProfile().getOpenid();
        AntiAddictionUIKit.startup(AppActivity.sSelfActivity, true, openId);
    }
    //TapTap登录
    public static void taptapLoginOnly(){
        Log.d("TapTap","taptap登录");
        // The callback is registered before startTapLogin so it receives that login's result. Each
        // call registers it again.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken token) {
                Log.d("TapTap", "TapTap authorization succeed");
                Profile profile = TapLoginHelper.getCurrentProfile();
                sendUser(profile.getOpenid(),profile.getUnionid(),profile.getName());
                // This JSON is only written to the log. JavaScript gets the same values through
                // sendUser on the line above.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("openId", profile.getOpenid());//openId
                    jsonObject.put("unionId", profile.getUnionid());//当前游戏唯一id
                    jsonObject.put("username", profile.getName());
                    jsonObject.put("avatar", profile.getAvatar());
                    Log.d("tap登录成功:",jsonObject.toString());
                } catch (JSONException e) {
                }
                taptapAntiAddictionTapLogin();
            }

            @Override
            public void onLoginCancel() {
                Log.d("TapTap", "TapTap authorization cancelled");
                // Cancelling reopens the login screen, so the player is asked again until login
                // succeeds or fails. On failure the error is only logged and nothing is retried.
                taptapLoginOnly();
            }

            @Override
            public void onLoginError(AccountGlobalError error) {
                Log.d("TapTap", "TapTap authorization failed. cause: " + error.getMessage());
            }
        });
        // Only the "public_profile" scope is requested, which is where the profile fields read on
        // success come from.
        TapLoginHelper.startTapLogin(AppActivity.sSelfActivity, "public_profile");
    }
    //实名认证
    public static void taptapAntiAddictionInit(){
        Log.d("TapTap","实名认证");
        // Both payment and play-time limits are enabled, and the switch-account button is hidden.
        AntiAddictionFunctionConfig config = new AntiAddictionFunctionConfig.Builder()
                .enablePaymentLimit(true)                           // 是否开启充值限制
                .enableOnLineTimeLimit(true)                       // 是否开启游戏时长限制
                .showSwitchAccount(false)                           // 是否显示切换账号按钮
                .build();
        AntiAddictionUIKit.init(AppActivity.sSelfActivity, AppConfig.TapTapClientId, config, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extras) {
                Log.d("TapTap-AntiAddiction", "code:"+code);
                switch (code) {
                    case 500:
                        Log.d("TapTap-AntiAddiction","防沉迷登陆成功");
                        // Only code 500 lets the game proceed; 9002 starts the check again, the others only log.
                        AntiAddictionUIKit.enterGame();
                        break;
                    case 1001:
                        Log.d("TapTap-AntiAddiction","防沉迷实名认证过程中点击了切换账号按钮");
                        // 实名过程中用户点击了切换账号
                        break;
                    case 9002:
                        Log.d("TapTap-AntiAddiction","防沉迷实名认证过程中点击了关闭实名窗");
                        // 该回调通知开发者实名认证已经被关闭，此时游戏仍然处于防沉迷锁定的状态，

                        taptapAntiAddictionTapLogin();
                        break;
                    case 1030:
                        Log.d("TapTap-AntiAddiction","防沉迷未成年玩家无法进行游戏");
                        break;
                    case 1095:
                        Log.d("TapTap-AntiAddiction","防沉迷未成年允许游戏弹窗");
                        break;
                    case 1000:
                        Log.d("TapTap-AntiAddiction","防沉迷的登出");

                        break;
                }
            }
        });
    }
        /**
         * Called from the login success callback. The three values are joined with commas into one
         * string. A null value becomes the text "null" when it is concatenated.
         */
        public static void sendUser(String  openId,String unionId,String userName) {
            // The JavaScript call is posted to the GL thread instead of being made on the caller's
            // thread.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // 作为转义后的 JS 字符串字面量传入
                    Cocos2dxJavascriptJavaBridge.evalString("window.XRole.tapLogin("+JSONObject.quote(openId+","+unionId+","+userName)+")");
                }
            });
        }
}
