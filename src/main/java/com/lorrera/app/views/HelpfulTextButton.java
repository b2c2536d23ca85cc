/*
 * Subclass of CustomFontTextView whose only added behavior is showing its enabled state through
 * opacity.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Button with simple text content that is dimmed while disabled.
 */
public class HelpfulTextButton extends CustomFontTextView {

    public HelpfulTextButton(Context context) {
        this(context, null);
    }

    public HelpfulTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpfulTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Each call sets full opacity when enabled and half opacity when disabled.
        setAlpha(enabled ? 1 : .5f);
    }
}
