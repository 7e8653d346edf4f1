// Stand-in for the TapTap sign-in SDK (not served here): the callback of its network calls.
package com.taptap.sdk.net;

public class Api {
    public interface ApiCallback<T> {
        void onSuccess(T data);

        void onError(Throwable error);
    }
}
