// Stand-in for the TapTap sign-in SDK (not served here): the settings given to TapLoginHelper.init.
// Its two display flags change nothing on the stand-in's sign-in.
package com.taptap.sdk;

public class LoginSdkConfig {
    public final RegionType regionType;

    public LoginSdkConfig(boolean displayFlag, boolean otherDisplayFlag, RegionType regionType) {
        this.regionType = regionType;
    }
}
