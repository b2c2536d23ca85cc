/*
 * A relative layout that passes the width spec as the height spec too, so a width measured at
 * exactly 300 px also yields a height of 300 px.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

  public SquareRelativeLayout(Context context) {
    super(context);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Width spec is used for both dimensions to keep the layout square
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
