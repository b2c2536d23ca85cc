package com.lorrera.app.views;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.util.AttributeSet;

import com.lorrera.app.utils.DisplayUtils;

/**
 * A custom-font edit text that shows each line of its text as a bullet point. The bullets are
 * spans, so getText().toString() holds only the typed text.
 */
public class CustomFontBullettedEditText extends CustomFontEditText {

    public CustomFontBullettedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Editable editable = getText();
        if (editable == null) {
            return;
        }

        for (BulletSpan span : editable.getSpans(0, editable.length(), BulletSpan.class)) {
            editable.removeSpan(span);
        }
        // One span per non-empty line, from its first character up to its line break.
        int gapWidth = DisplayUtils.dpToPx(getContext(), 8);
        int lineStart = 0;
        while (lineStart < editable.length()) {
            int lineEnd = TextUtils.indexOf(editable, '\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = editable.length();
            }
            if (lineEnd > lineStart) {
                editable.setSpan(new BulletSpan(gapWidth), lineStart, lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            lineStart = lineEnd + 1;
        }
    }
}
