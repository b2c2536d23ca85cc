package com.lorrera.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.lorrera.app.R;
import com.lorrera.app.utils.StringUtils;

/**
 * A button whose typeface is a font file under assets/, named by the customFont attribute.
 */
public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs from this constructor, so an override sees its subclass's fields not yet set.
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontButton);
        // Index 0 is the font path; it is read before recycle.
        String fontPath = a.getString(0);
        a.recycle();

        setFontPath(fontPath);
    }

    /**
     * A null or empty path falls back to R.string.font_regular. Always returns true.
     */
    public boolean setFontPath(String fontPath) {
        if (StringUtils.isNullOrEmpty(fontPath)) {
            fontPath = getResources().getString(R.string.font_regular);
        }
        setTypeface(TypefaceCache.loadTypeface(getContext(), fontPath));
        return true;
    }
}
