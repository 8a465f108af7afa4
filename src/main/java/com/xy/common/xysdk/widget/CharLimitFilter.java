/*
 * Caps an EditText's content at max units and keeps the longest prefix of each new input that
 * still fits, dropping the rest.
 */
package com.xy.common.xysdk.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入长度限制：超出 max 的输入被截掉。
 * mode 为计数方式：0 = 每个字符计1；其他值 = 非 ASCII 字符（如汉字）计2。
 */
public class CharLimitFilter implements InputFilter {

    private final int max;
    private final int mode;

    public CharLimitFilter(int max, int mode) {
        this.max = max;
        this.mode = mode;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Units used by the text that stays: the parts of dest before dstart and after dend, since
        // [dstart, dend) is being replaced.
        int used = count(dest, 0, dstart) + count(dest, dend, dest.length());
        int keep = start;
        // Example, max 4, mode 1, dest "ab": used is 2, "汉" brings it to 4, "字" would reach 6, so
        // only "汉" is kept; if not even the first char fits, an empty sequence refuses the input.
        while (keep < end && used + weight(source.charAt(keep)) <= max) {
            used += weight(source.charAt(keep));
            keep++;
        }
        // null 表示全部接受
        return keep == end ? null : source.subSequence(start, keep);
    }

    private int count(CharSequence text, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            n += weight(text.charAt(i));
        }
        return n;
    }

    private int weight(char c) {
        return mode == 0 || c < 128 ? 1 : 2;
    }
}
