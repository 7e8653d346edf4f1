// Stand-in for the TapTap sign-in SDK (not served here): the token made for a signed-in account.
package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("access_token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
