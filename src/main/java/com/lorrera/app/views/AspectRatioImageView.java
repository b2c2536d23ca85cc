/*
 * Image view whose height follows its measured width at a fixed 1.33 ratio.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AspectRatioImageView extends AppCompatImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored and the product is truncated: a width of 1080 px gives 1436
        // px (1080 × 1.33 = 1436.4).
        setMeasuredDimension(screenWidth, (int) (screenWidth * 1.33F));
    }
}
