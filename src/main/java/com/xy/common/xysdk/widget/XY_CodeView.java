/*
 * Builds a row of six equal-width numeric EditText boxes and links them with per-box watchers:
 * typing moves focus right, extra characters spill into the next box, and delete on an empty box
 * clears and focuses the previous one. Each change that leaves a box with one digit re-reads all
 * boxes, and the finish listener fires whenever the joined text has six characters. Children are
 * cast to EditText throughout, so no other view may be added.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xy.common.xysdk.util.DensityUtils;

/**
 * 验证码输入框：一排6个只放1位数字的 EditText（子View只有 EditText）。
 * 输入后自动跳到下一格，空格上按删除键回到上一格，粘贴多位时依次填入后面的格子；
 * 6格填满时回调 OnCodeFinishListener。
 */
public class XY_CodeView extends LinearLayout {

    /**
     * The constructor adds exactly this many children, which the box(index) lookups rely on.
     */
    private static final int LENGTH = 6;
    private OnCodeFinishListener listener;

    public interface OnCodeFinishListener {
        void onCodeFinish(String code);
    }

    public XY_CodeView(Context context) {
        this(context, null);
    }

    public XY_CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 4 dp, used both for each box's side margins and its corner radius.
        int gap = DensityUtils.dp2px(context, 4);
        for (int i = 0; i < LENGTH; i++) {
            // Captured so each watcher and key listener knows its own position in the row.
            final int index = i;
            final EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setTextColor(Color.parseColor("#333333"));
            box.setTextSize(18);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setStroke(DensityUtils.dp2px(context, 1), Color.parseColor("#DDDDDD"));
            background.setCornerRadius(gap);
            box.setBackground(background);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example, pasting "123456" into box 0: it keeps "1" and sets "23456" on box
                    // 1, which keeps "2" and passes "3456" on, until box 5 gets "6"; characters
                    // beyond box 5 are dropped.
                    if (s.length() > 1) {
                        // 多出的字符（粘贴或覆盖输入）移到后面的格子
                        String rest = s.subSequence(1, s.length()).toString();
                        // Changing s here runs this watcher again for the same box, now with one
                        // character, which moves focus on.
                        s.delete(1, s.length());
                        if (index + 1 < LENGTH) {
                            box(index + 1).setText(rest);
                        }
                        return;
                    }
                    if (s.length() == 1) {
                        if (index + 1 < LENGTH) {
                            box(index + 1).requestFocus();
                        }
                        // Fires on every such change while all six boxes are filled, so editing
                        // one digit of a full code fires it again.
                        String code = getCodeText();
                        if (code.length() == LENGTH && listener != null) {
                            listener.onCodeFinish(code);
                        }
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN is handled so one press doesn't act twice; in box 0 the key
                    // passes through.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && box.length() == 0 && index > 0) {
                        // Clears the previous digit as well, so one delete on an empty box removes
                        // the last entered digit.
                        box(index - 1).setText("");
                        box(index - 1).requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            // Zero width with weight 1 splits the row evenly among the six boxes.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(gap, 0, gap, 0);
            addView(box, params);
        }
    }

    private EditText box(int index) {
        return (EditText) getChildAt(index);
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }

    /** 已输入的验证码（各格内容按顺序拼接） */
    public String getCodeText() {
        StringBuilder code = new StringBuilder();
        // Empty boxes add nothing, so the result can be shorter than six.
        for (int i = 0; i < getChildCount(); i++) {
            code.append(box(i).getText());
        }
        return code.toString();
    }

    /** 让第 index 格获得焦点并弹出软键盘 */
    public void setFocus(int index) {
        // Index clamped to 0..5: setFocus(9) focuses the last box, setFocus(-1) the first.
        EditText box = box(Math.max(0, Math.min(index, LENGTH - 1)));
        box.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(box, 0);
        }
    }

    /** 清空全部格子 */
    public void clearCode() {
        for (int i = 0; i < getChildCount(); i++) {
            box(i).setText("");
        }
    }

    /** 各格失去焦点并收起软键盘 */
    public void releaseInputFocus() {
        for (int i = 0; i < getChildCount(); i++) {
            box(i).clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
