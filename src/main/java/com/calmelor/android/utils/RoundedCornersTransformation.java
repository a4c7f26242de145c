/*
 * Glide transformation that redraws a bitmap at its own size with corners rounded to a radius
 * fixed at 8dp. The output bitmap comes from Glide's pool when one is free.
 */
package com.calmelor.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide转换：圆角，半径固定为8dp
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private int mRadius;

    public RoundedCornersTransformation(Context context) {
        super(context);
        // The dp value is turned into pixels once, here: on a density-2 screen mRadius is 16. The
        // int cast drops any fraction.
        mRadius = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Paint paint = new Paint();
        // The shader needs no matrix, because the output is the same size as the source and each
        // pixel maps straight across.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius is part of the id, so Glide's cache tells different radii apart.
        return "RoundedCornersTransformation(radius=" + mRadius + ")";
    }
}
