/*
 * Tab bar that switches the selected tab's label to the font_medium typeface and the label it
 * leaves to font_regular. Both typefaces are loaded through TypefaceCache from a listener added in
 * the constructor.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.app.R;

public class FontTabLayout extends TabLayout {

	public FontTabLayout(Context context) {
		this(context, null);
	}

	public FontTabLayout(
			Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FontTabLayout(
			Context context,
			AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// TabLayout.selectTab is package-private in the design library, so the labels are
		// restyled from its selection callbacks.
		addOnTabSelectedListener(new OnTabSelectedListener() {
			@Override
			public void onTabSelected(Tab tab) {
				styleTab(tab, true);
			}

			@Override
			public void onTabUnselected(Tab tab) {
				styleTab(tab, false);
			}

			@Override
			public void onTabReselected(Tab tab) {
			}
		});
	}

	/**
	 * Restyles the tab's label: font_medium when updateIndicator (selected), else font_regular.
	 */
	private void styleTab(
			@NonNull TabLayout.Tab tab,
			boolean updateIndicator) {

		// Both branches reach the label by view position: they expect the layout's first child to
		// hold one LinearLayout per tab at the tab's index, with that layout's second child a
		// TextView; any other view tree fails on the casts or the null child.
		if (updateIndicator) {
			ViewGroup tabStrip = (ViewGroup) getChildAt(0);
			LinearLayout child = (LinearLayout) tabStrip.getChildAt(tab.getPosition());
			TextView textView = (TextView) child.getChildAt(1);

			Typeface typeface = TypefaceCache.loadTypeface(getContext(), getResources().getString(R.string.font_medium));
			textView.setTypeface(typeface);
		} else {
			ViewGroup tabStrip = (ViewGroup) getChildAt(0);
			LinearLayout child = (LinearLayout) tabStrip.getChildAt(tab.getPosition());
			TextView textView = (TextView) child.getChildAt(1);

			Typeface typeface = TypefaceCache.loadTypeface(getContext(), getResources().getString(R.string.font_regular));
			textView.setTypeface(typeface);
		}

	}
}
