package com.lorrera.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.lorrera.app.R;
import com.lorrera.app.utils.StringUtils;

/**
 * An edit text whose typeface is a font file under assets/, named by the customFont attribute.
 */
public class CustomFontEditText extends AppCompatEditText {

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontEditText);
        // Index 0 is the font path; it is read before recycle.
        String fontPath = a.getString(0);
        a.recycle();

        // Runs from this constructor, so an override sees its subclass's fields not yet set.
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
