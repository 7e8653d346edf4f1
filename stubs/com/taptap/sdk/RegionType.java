// Stand-in for the TapTap sign-in SDK (not served here): the region the sign-in runs in.
package com.taptap.sdk;

public enum RegionType {
    CN
}
