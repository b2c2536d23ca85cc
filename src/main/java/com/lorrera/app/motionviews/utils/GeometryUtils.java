package com.lorrera.app.motionviews.utils;

import android.graphics.PointF;

public class GeometryUtils {

  /**
   * Whether p lies inside the triangle abc or on its edge, in either winding order: p is on the
   * same side of all three edges.
   */
  public static boolean pointInTriangle(PointF p, PointF a, PointF b, PointF c) {
    float d1 = side(p, a, b);
    float d2 = side(p, b, c);
    float d3 = side(p, c, a);
    boolean hasNegative = d1 < 0 || d2 < 0 || d3 < 0;
    boolean hasPositive = d1 > 0 || d2 > 0 || d3 > 0;
    return !(hasNegative && hasPositive);
  }

  /**
   * Sign of the cross product: which side of the line from a to b the point p is on.
   */
  private static float side(PointF p, PointF a, PointF b) {
    return (p.x - b.x) * (a.y - b.y) - (a.x - b.x) * (p.y - b.y);
  }
}
