// Stand-in for the TapTap sign-in SDK (not served here): why a sign-in failed.
package com.taptap.sdk;

public class AccountGlobalError extends Exception {
    public AccountGlobalError(String message) {
        super(message);
    }
}
