package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng update's UmengUpdateAgent: there is never a newer version, so it does nothing.
 */
public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
