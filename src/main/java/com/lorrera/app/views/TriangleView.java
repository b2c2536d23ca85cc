/*
 * Draws a filled, white, anti-aliased triangle that points down. Its base spans the top edge of
 * the view and its tip sits at the centre of the bottom edge.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {

  Path trianglePath = new Path();
  Paint paint = new Paint();

  public TriangleView(Context context) {
    this(context, null);
  }

  public TriangleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    // The path is reset on every draw so that a new size does not add to the old outline. For
    // example, a 100×40 view gives the corners (0,0), (100,0) and (50,40).
    trianglePath.reset();
    trianglePath.moveTo(0, 0);
    trianglePath.lineTo(width, 0);
    // width / 2 is integer division, so an odd width puts the tip half a pixel to the left.
    trianglePath.lineTo(width / 2, height);
    trianglePath.lineTo(0, 0);
    trianglePath.close();

    canvas.drawPath(trianglePath, paint);
  }
}
