package com.lorrera.app.camerakit.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Overlay over the camera preview that shows a ring where the user tapped to focus. It takes no
 * touches itself.
 */
public class FocusMarkerLayout extends FrameLayout {
  private static final long MARKER_DURATION_MS = 800;

  private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float markerX;
  private float markerY;
  private boolean markerShown;

  private final Runnable hideMarker = new Runnable() {
    @Override
    public void run() {
      markerShown = false;
      invalidate();
    }
  };

  public FocusMarkerLayout(Context context) {
    this(context, null);
  }

  public FocusMarkerLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    markerPaint.setStyle(Paint.Style.STROKE);
    markerPaint.setColor(Color.WHITE);
    markerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
  }

  /**
   * Shows the ring centred on (x, y), in this view's coordinates, for a moment.
   */
  public void focus(float x, float y) {
    markerX = x;
    markerY = y;
    markerShown = true;
    removeCallbacks(hideMarker);
    postDelayed(hideMarker, MARKER_DURATION_MS);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (markerShown) {
      canvas.drawCircle(markerX, markerY, 32 * getResources().getDisplayMetrics().density, markerPaint);
    }
  }
}
