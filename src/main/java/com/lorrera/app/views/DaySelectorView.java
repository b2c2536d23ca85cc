package com.lorrera.app.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One day of the week in a reminder row, labelled by its text. A tap toggles the selected state
 * (drawn by state-list background and text colour) and tells the listener; setSelected from code
 * does not.
 */
public class DaySelectorView extends CustomFontTextView implements View.OnClickListener {

    @Nullable private OnSelectedListener listener;

    public DaySelectorView(Context context) {
        this(context, null);
    }

    public DaySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnSelectedListener(@Nullable OnSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        setSelected(!isSelected());
        if (listener != null) {
            listener.onSelected(isSelected());
        }
    }

    public interface OnSelectedListener {
        void onSelected(boolean selected);
    }
}
