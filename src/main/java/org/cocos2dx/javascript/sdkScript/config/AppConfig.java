/*
 * Holds the client id that TapTapManagerTest expects to reach both the sign-in helper and
 * AntiAddictionUIKit.
 */
package org.cocos2dx.javascript.sdkScript.config;

public class AppConfig {
    // Placeholder: the game's own TapTap client id goes here.
    public static final String TapTapClientId = "YOUR_TAPTAP_CLIENT_ID";
}
