/*
 * Tracks an integer state that starts at 0 and is read by isIdle; the tag is ignored.
 */
package com.cocos.analytics.state;

public class StatusFlag {

    private int state = 0;
    public StatusFlag(@SuppressWarnings("unused") String tag) {
        state = 0;
    }
    public boolean isIdle() {
        return state==0;
    }

}
