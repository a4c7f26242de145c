/*
 * Computes a display length for text and highlights @mentions in a fixed orange color. length
 * counts each CJK ideograph in the range U+4E00 to U+9FA5 as 1 and every other char as 0.5, then
 * rounds up. Both mention methods run the same regex over the text and pass each match's start and
 * length to a Makeup built on the string. They return what its apply produces: one method adds a
 * color, the other a ClickableSpan that also paints orange.
 */
package com.calmelor.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Example: "ab中" gives 0.5 + 0.5 + 1 = 2, and "a中" gives 1.5, rounded up to 2; an empty string
     * gives 0.
     */
    public static int length(String value) {
        double valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        // 获取字段值的长度，每个中文字符长度为1，其他字符长度为0.5，结果向上取整
        for (int i = 0; i < value.length(); i++) {
            // 获取一个字符
            String temp = value.substring(i, i + 1);
            // 判断是否为中文字符
            if (temp.matches(chinese)) {
                // 中文字符长度为1
                valueLength += 1;
            } else {
                // 其他字符长度为0.5
                valueLength += 0.5;
            }
        }
        return (int) Math.ceil(valueLength);
    }

    public static Spannable mention(CharSequence source) {
        Spannable spannable;
        if (source == null) {
            spannable = new SpannableString("");
        } else {
            String line = source.toString();

            // A mention is '@' plus the shortest run of chars up to a whitespace, '|' or ':', and
            // that closing char is left out of group 1. So in "@amy: hi @bob" only "@amy" matches,
            // since nothing follows "@bob".
            Pattern r = Pattern.compile("(@.+?)[\\s|\\:]");
            Matcher m = r.matcher(line);

            Makeup makeup = new Makeup(line);

            int start = 0;
            while (m.find()) {
                String find = m.group(1);
                // Searching from the end of the previous mention maps a repeated name, as in "@a x
                // @a y", to its second place at index 5 instead of index 0 again.
                start = line.indexOf(find, start);
                makeup.colorize(start, find.length(), Color.parseColor("#Fa7d0f"));
                start += find.length();
            }

            spannable = makeup.apply();
        }

        return spannable;
    }

    public static Spannable mentionAndClick(Context mContext, CharSequence source) {
        Spannable spannable;
        if (source == null) {
            spannable = new SpannableString("");
        } else {
            String line = source.toString();

            Pattern r = Pattern.compile("(@.+?)[\\s|\\:]");
            Matcher m = r.matcher(line);

            Makeup makeup = new Makeup(line);

            int start = 0;

            while (m.find()) {
                String find = m.group(1);
                start = line.indexOf(find, start);
                makeup.click(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#Fa7d0f"));
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                }, start, find.length());
                start += find.length();
            }

            spannable = makeup.apply();
        }

        return spannable;
    }


}
