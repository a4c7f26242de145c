/*
 * Leaves a gap of 8dp below every item of a RecyclerView. The dp value is turned into pixels from
 * the item's display metrics on each call, for example 16 pixels at density 2.
 */
package com.calmelor.android.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * 列表项之间的间距，每一项下方留8dp
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, view.getResources().getDisplayMetrics());
    }
}
