/*
 * Builds the loading indicator as an animated GifDrawable from R.drawable.loading; if decoding
 * throws IOException, it prints the trace and falls back to the same resource loaded as an
 * ordinary Drawable.
 */
package com.calmelor.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.calmelor.android.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class LoadingDrawable {
    public static Drawable newInstance(Context mContext) {
        Drawable drawable;
        try {
            drawable = new GifDrawable(mContext.getResources(), R.drawable.loading);
        } catch (IOException e) {
            e.printStackTrace();
            drawable = mContext.getResources().getDrawable(R.drawable.loading);
        }
        return drawable;
    }
}
