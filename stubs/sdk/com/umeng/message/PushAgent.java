package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng push's PushAgent: there is no push service here, so enabling does nothing.
 */
public class PushAgent {

    private static PushAgent sInstance;

    private PushAgent() {
    }

    public static PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void enable() {
    }
}
