/*
 * Radio button that reads a font path from its XML attributes when constructed and sets the
 * typeface that TypefaceCache loads for that path.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.lorrera.app.R;

public class CustomFontRadioButton extends AppCompatRadioButton {

	public CustomFontRadioButton(
			Context context,
			AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.CustomFontRadioButton);
		// Index 0 is the styleable's first attribute; an unset attribute gives null.
		String fontPath = a.getString(0);
		a.recycle();

		setCustomFont(fontPath);

	}

	private void setCustomFont(String fontPath) {
		Typeface typeface = TypefaceCache.loadTypeface(getContext(), fontPath);
		setTypeface(typeface);
	}
}
