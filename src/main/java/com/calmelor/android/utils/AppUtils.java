/*
 * Goes up from a screen: if MainActivity.isLaunch is false, it first starts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, then finishes the current screen in either case.
 */
package com.calmelor.android.utils;

import android.app.Activity;
import android.content.Intent;

import com.calmelor.android.MainActivity;

public class AppUtils {

    /**
     * 返回上一级：主页面还在时直接关闭，否则（例如从通知打开）先打开主页面
     */
    public static void navigateUp(Activity activity) {
        if (!MainActivity.isLaunch) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
