/*
 * Base for two-pointer detectors on top of TouchGestureDetector. Each updateStateByEvent stores
 * the vector from pointer 0 to pointer 1 in the previous and current events. The span getters
 * derive distances from these vectors lazily. isSloppyGesture flags a touch when either pointer
 * lies within the edge slop of the display border. Subclasses must set prevEvent before calling
 * updateStateByEvent.
 */
package com.lorrera.app.motionviews.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Abstract base class for a detector that recognizes two-finger a.k.a. multi-touch gestures.
 *
 */
public abstract class TwoFingerGestureDetector extends TouchGestureDetector {

    /**
     * System edge slop in pixels, read once from ViewConfiguration for this context.
     */
    private final float edgeSlop;

    /**
     * Pointer 1 minus pointer 0, from the previous and current events. Subclasses read these
     * vectors, for example for angles.
     */
    protected float prevVectorX;
    protected float prevVectorY;
    protected float currVectorX;
    protected float currVectorY;

    /**
     * Cached spans, where -1 means not yet computed. A real span is a square root, so it is never
     * -1.
     */
    private float currSpan;
    private float prevSpan;

    /**
     * Display size minus the edge slop, refreshed on every isSloppyGesture call.
     */
    private float maxX;
    private float maxY;


    public TwoFingerGestureDetector(Context context) {

        super(context);

        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();

    }


    @Override
    protected void updateStateByEvent(MotionEvent currentEvent) {

        // The super call first replaces currEvent and sets timeDelta and the pressures. It needs
        // prevEvent to be non-null.
        super.updateStateByEvent(currentEvent);

        final MotionEvent previousEvent = prevEvent;

        // Previous
        currSpan = prevSpan = -1.0f;
        // The spans were reset to -1 just above, so the getters recompute them. Indexes 0 and 1
        // assume that both events carry at least two pointers.
        final float px0 = previousEvent.getX(0);
        final float py0 = previousEvent.getY(0);
        final float px1 = previousEvent.getX(1);
        final float py1 = previousEvent.getY(1);
        // Example: pointers at (100,200) and (160,280) give the vector (60,80).
        final float pvx = px1 - px0;
        final float pvy = py1 - py0;
        prevVectorX = pvx;
        prevVectorY = pvy;

        // Current
        final float cx0 = currentEvent.getX(0);
        final float cy0 = currentEvent.getY(0);
        final float cx1 = currentEvent.getX(1);
        final float cy1 = currentEvent.getY(1);
        final float cvx = cx1 - cx0;
        final float cvy = cy1 - cy0;
        currVectorX = cvx;
        currVectorY = cvy;

    }


    /**
     * @return the current distance between the two pointers forming the gesture in progress.
     */
    public float getCurrentSpan() {

        // Example: the vector (60,80) gives sqrt(3600+6400) = 100. The value is cached until the
        // next update resets it.
        if (currSpan == -1f) {
            final float cvx = currVectorX;
            final float cvy = currVectorY;
            currSpan = (float) Math.sqrt(cvx * cvx + cvy * cvy);
        }

        return currSpan;

    }


    /**
     * @return the previous distance between the two pointers forming the gesture in progress.
     */
    public float getPreviousSpan() {

        if (prevSpan == -1f) {
            final float pvx = prevVectorX;
            final float pvy = prevVectorY;
            prevSpan = (float) Math.sqrt(pvx * pvx + pvy * pvy);
        }

        return prevSpan;

    }


    protected boolean isSloppyGesture(MotionEvent event) {

        // The edge bounds come from the current display metrics on each call.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        maxX = metrics.widthPixels - edgeSlop;
        maxY = metrics.heightPixels - edgeSlop;

        // 1. See if one of the fingers is in the edge region
        float edgeSlop = this.edgeSlop;
        float x0 = maxX;
        float y0 = maxY;
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        // Pointer 1 goes through getAdjustedX/Y. For a single-pointer event these return 0, which
        // is below a positive edgeSlop and so counts as sloppy.
        float x1 = getAdjustedX(event, 1);
        float y1 = getAdjustedY(event, 1);

        // Example: width 1080 and slop 24 give x0 1056. A rawX of 10 or 1060 marks pointer 0 as
        // sloppy.
        boolean p0sloppy = rawX < edgeSlop || rawY < edgeSlop || rawX > x0 || rawY > y0;
        boolean p1sloppy = x1 < edgeSlop || y1 < edgeSlop || x1 > x0 || y1 > y0;

        // Both branches return true, so one pointer near an edge is enough.
        if (p0sloppy && p1sloppy) {
            // Both fingers in the edge region
            return true;
        } else if (p0sloppy || p1sloppy) {
            // One finger in the edge region
            return true;
        }

        // Nope, not a sloppy gesture
        return false;

    }


    protected static float getAdjustedX(MotionEvent event, int pointerIndex) {

        // Adds the first pointer's getX() minus getRawX() to the x of the requested pointer. An
        // index beyond the pointer count returns 0.
        float offset = event.getX() - event.getRawX();

        if (pointerIndex < event.getPointerCount()) {
            return offset + event.getX(pointerIndex);
        }

        return 0;

    }


    protected static float getAdjustedY(MotionEvent event, int pointerIndex) {

        float offset = event.getY() - event.getRawY();

        if (pointerIndex < event.getPointerCount()) {
            return offset + event.getY(pointerIndex);
        }

        return 0;

    }


    /**
     * Redeclared abstract, so each concrete two-finger detector still supplies both handlers.
     */
    @Override
    protected abstract void handleStartEvent(int action, MotionEvent event);

    @Override
    protected abstract void handleInProgressEvent(int action, MotionEvent event);

}
