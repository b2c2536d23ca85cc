/*
 * Text field that draws a fixed prefix string to the left of its editable text. The prefix comes
 * from XML or setPrefixText and is measured in onMeasure. Its width is added to the left compound
 * padding so the text starts after it, while onDraw paints the prefix in the original padding
 * area.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lorrera.app.R;
import com.lorrera.app.utils.StringUtils;

public class PrefixEditText extends CustomFontEditText {

	TextPaint prefixPaint = new TextPaint();

	private String prefix;
	private Rect prefixBounds;

	public PrefixEditText(Context context,
	                      AttributeSet attrs) {
		super(context, attrs);

		prefixPaint.setTypeface(getTypeface());
		prefixPaint.setTextSize(getTextSize());
		prefixBounds = new Rect();

		setPrefix(attrs);
	}

	private void setPrefix(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontPrefixEditText);
		// The color defaults to 0, fully transparent, when the attribute is absent.
		setPrefixText(a.getString(0), a.getColor(1, 0));
		a.recycle();
	}

	public void setPrefixText(String prefix, @ColorInt int color) {
		// A blank prefix is ignored and any earlier prefix stays.
		if (StringUtils.isNotBlank(prefix)) {
			this.prefix = prefix;
			prefixPaint.setColor(color);
			requestLayout();
		}
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (prefix != null) {
			getPaint().getTextBounds(prefix, 0, prefix.length(), prefixBounds);
			// The reserved width is the glyph bounds plus the full advance width.
			prefixBounds.right += getPaint().measureText(prefix);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (prefix != null) {
			canvas.drawText(prefix, super.getCompoundPaddingLeft(), getBaseline(), prefixPaint);
		}
	}

	@Override public int getCompoundPaddingLeft() {
		return super.getCompoundPaddingLeft() + prefixBounds.width();
	}

	@Override public boolean setFontPath(String fontPath) {
		// prefixPaint is still null while the superclass constructor runs, since field
		// initializers run after it.
		if (prefixPaint != null) prefixPaint.setTypeface(getTypeface());
		return super.setFontPath(fontPath);
	}
}
