package com.calmelor.android.listener;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.calmelor.android.utils.StringUtils;

/**
 * Shows the typed length out of 140 in countTextView, in red once it is over. A Chinese character
 * counts 1 and any other character 0.5 (StringUtils.length).
 */
public class MaxLengthWatcher implements TextWatcher {

    private static final int MAX_LENGTH = 140;

    private TextView countTextView;
    // The counter's own colour, restored when the text is short enough again.
    private ColorStateList defaultColors;

    public MaxLengthWatcher(TextView countTextView) {
        this.countTextView = countTextView;
        this.defaultColors = countTextView.getTextColors();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = StringUtils.length(s.toString());
        countTextView.setText(length + "/" + MAX_LENGTH);
        if (length > MAX_LENGTH) {
            countTextView.setTextColor(Color.RED);
        } else {
            countTextView.setTextColor(defaultColors);
        }
    }
}
