package com.calmelor.android.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds a styled copy of a text. Ranges are given as a start and a length, not an end.
 */
public class Makeup {

    private SpannableString mSpannable;

    public Makeup(String text) {
        mSpannable = new SpannableString(text);
    }

    /** 给一段文字上色 */
    public Makeup colorize(int start, int length, int color) {
        mSpannable.setSpan(new ForegroundColorSpan(color), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** 让一段文字可点击 */
    public Makeup click(ClickableSpan span, int start, int length) {
        mSpannable.setSpan(span, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public Spannable apply() {
        return mSpannable;
    }
}
