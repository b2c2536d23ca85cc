package com.lorrera.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lorrera.app.R;
import com.lorrera.app.utils.StringUtils;

/**
 * A text view whose typeface is a font file under assets/, named by the customFont attribute or
 * set with {@link #setCustomFont(int)}. Without a font path it uses R.string.font_regular.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        // Index 0 is the font path; it is read before recycle.
        String fontPath = a.getString(0);
        a.recycle();

        applyFont(fontPath);
    }

    /**
     * @param fontRes a string resource holding the font's path under assets/
     */
    public void setCustomFont(@StringRes int fontRes) {
        applyFont(getResources().getString(fontRes));
    }

    private void applyFont(String fontPath) {
        if (StringUtils.isNullOrEmpty(fontPath)) {
            fontPath = getResources().getString(R.string.font_regular);
        }
        setTypeface(TypefaceCache.loadTypeface(getContext(), fontPath));
    }
}
