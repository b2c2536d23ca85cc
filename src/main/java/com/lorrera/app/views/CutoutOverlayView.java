package com.lorrera.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lorrera.app.R;

/**
 * Draws exampleString centred in the padded content area and, if one is set, a drawable stretched
 * over the same area on top of it.
 */
public class CutoutOverlayView extends View {

	private String    exampleString;
	private int       exampleColor     = Color.RED;
	private float     exampleDimension = 0;
	private Drawable  exampleDrawable;

	private TextPaint textPaint;
	private float     textWidth;
	private float     textDescent;

	public CutoutOverlayView(Context context) {
		super(context);
		// A null attribute set is accepted, and every attribute then takes its default.
		readAttributes(null, 0);
	}

	public CutoutOverlayView(Context context,
	                         AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs, 0);
	}

	public CutoutOverlayView(Context context,
	                         AttributeSet attrs,
	                         int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs, defStyle);
	}

	private void readAttributes(AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.CutoutOverlayView, defStyle, 0);

		// Index 3 is null when the attribute is absent. updatePaint measures this string and
		// onDraw draws it without any null check, so it must be set.
		exampleString = a.getString(3);
		if (exampleString == null) {
			exampleString = "";
		}
		exampleColor = a.getColor(
				0,
				exampleColor);
		// Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
		// values that should fall on pixel boundaries.
		exampleDimension = a.getDimension(
				1,
				exampleDimension);

		if (a.hasValue(2)) {
			exampleDrawable = a.getDrawable(2);
			// With this view as the callback, an animated drawable can ask this view to redraw.
			exampleDrawable.setCallback(this);
		}

		// Recycled only after the last read from the array.
		a.recycle();

		// Set up a default TextPaint object
		textPaint = new TextPaint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.LEFT);

		// Update TextPaint and text measurements from attributes
		updatePaint();
	}

	private void updatePaint() {
		textPaint.setTextSize(exampleDimension);
		textPaint.setColor(exampleColor);
		// textWidth is cached here. Every setter that changes the text, size or colour calls this
		// to keep it current.
		textWidth = textPaint.measureText(exampleString);

		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// fontMetrics.bottom is positive, measured below the baseline.
		textDescent = fontMetrics.bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();

		int contentWidth = getWidth() - paddingLeft - paddingRight;
		int contentHeight = getHeight() - paddingTop - paddingBottom;

		// Horizontal centring: with padding 10, content 200 and text 80, x = 10 + 60 = 70. The
		// baseline sits at half of the content height plus the descent.
		canvas.drawText(exampleString,
		                paddingLeft + (contentWidth - textWidth) / 2,
		                paddingTop + (contentHeight + textDescent) / 2,
		                textPaint);

		// Draw the example drawable on top of the text.
		if (exampleDrawable != null) {
			exampleDrawable.setBounds(paddingLeft, paddingTop,
			                          paddingLeft + contentWidth, paddingTop + contentHeight);
			exampleDrawable.draw(canvas);
		}
	}

	/**
	 * Gets the example string attribute value.
	 *
	 * @return The example string attribute value.
	 */
	public String getExampleString() {
		return exampleString;
	}

	/**
	 * Sets the view's example string attribute value. In the example view, this string
	 * is the text to draw.
	 *
	 * @param exampleString The example string attribute value to use.
	 */
	public void setExampleString(String exampleString) {
		this.exampleString = exampleString;
		updatePaint();
	}

	/**
	 * Gets the example color attribute value.
	 *
	 * @return The example color attribute value.
	 */
	public int getExampleColor() {
		return exampleColor;
	}

	/**
	 * Sets the view's example color attribute value. In the example view, this color
	 * is the font color.
	 *
	 * @param exampleColor The example color attribute value to use.
	 */
	public void setExampleColor(int exampleColor) {
		this.exampleColor = exampleColor;
		updatePaint();
	}

	/**
	 * Gets the example dimension attribute value.
	 *
	 * @return The example dimension attribute value.
	 */
	public float getExampleDimension() {
		return exampleDimension;
	}

	/**
	 * Sets the view's example dimension attribute value. In the example view, this dimension
	 * is the font size.
	 *
	 * @param exampleDimension The example dimension attribute value to use.
	 */
	public void setExampleDimension(float exampleDimension) {
		this.exampleDimension = exampleDimension;
		updatePaint();
	}

	/**
	 * Gets the example drawable attribute value.
	 *
	 * @return The example drawable attribute value.
	 */
	public Drawable getExampleDrawable() {
		return exampleDrawable;
	}

	/**
	 * Sets the view's example drawable attribute value. In the example view, this drawable is
	 * drawn above the text.
	 *
	 * @param exampleDrawable The example drawable attribute value to use.
	 */
	public void setExampleDrawable(Drawable exampleDrawable) {
		// Unlike the attribute path, this sets no callback and does not invalidate. The new
		// drawable appears on the next draw.
		this.exampleDrawable = exampleDrawable;
	}
}
