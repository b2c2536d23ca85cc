package com.lorrera.app.motionviews.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Detector for move gesture, i.e. dragging gesture with one or more fingers touch on the screen.
 *
 */
public class MoveGestureDetector extends TouchGestureDetector {

    private final List<OnMoveGestureListener> listeners;
    private PointF prevFocus;
    private PointF currFocus;
    private PointF delta;
    private PointF totalDelta;

    /**
     * Shared instance used as the delta whenever the pointer count changes. It must not be
     * mutated, or every later zero delta changes with it.
     */
    private static final PointF ZERO_DELTA = new PointF();


    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        super(context);
        listeners = new ArrayList<>();
        delta = new PointF();
        totalDelta = new PointF();
        addOnMoveGestureListener(listener);
    }


    /**
     * DOWN only records state, leaving inProgress false. The first MOVE begins the gesture, and
     * onMoveBegin's result is ignored.
     */
    @Override
    protected void handleStartEvent(int action, MotionEvent event) {

        switch (action) {

            case MotionEvent.ACTION_DOWN:

                resetState(); // Cancel any previous outstanding events

                prevEvent = MotionEvent.obtain(event);
                timeDelta = 0;

                // Here prevEvent is a copy of event, so the delta is (0,0) and totalDelta is
                // unchanged.
                updateStateByEvent(event);

                break;


            // This MOVE does not update state, so its own movement is never added to delta or
            // totalDelta.
            case MotionEvent.ACTION_MOVE:

                inProgress = true;

                for (OnMoveGestureListener listener : listeners) {
                    listener.onMoveBegin(this, event);
                }

                break;

        }

    }


    @Override
    protected void handleInProgressEvent(int action, MotionEvent event) {

        boolean result;

        switch (action) {

            case MotionEvent.ACTION_MOVE:

                updateStateByEvent(event);

                // Only accept the event if our moving touches are increasing the span above a threshold.
                // Ignore any event that is a mark of change in the gesture, such as the user lifting or dropping another pointer.
                if (currPressure / prevPressure > PRESSURE_THRESHOLD) {

                    // Listener results are ANDed, and every listener is still called after one
                    // returns false. prevEvent advances only if all of them return true. Otherwise
                    // the next delta is measured from the last accepted event.
                    result = true;

                    for (OnMoveGestureListener listener : listeners) {
                        result &= listener.onMove(this, event);
                    }

                    if (result) {
                        // Swap events and recycle stale event
                        prevEvent.recycle();
                        prevEvent = MotionEvent.obtain(event);
                    }

                }

                break;


            // Pointer down/up actions are ignored while in progress. Only UP or CANCEL ends the
            // gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                for (OnMoveGestureListener listener : listeners) {
                    listener.onMoveEnd(this, event);
                }

                resetState();

                break;

        }

    }



    /**
     * The focus is the average of all pointers. totalDelta is never cleared, so it accumulates
     * over the life of the detector.
     */
    @Override
    protected void updateStateByEvent(MotionEvent currentEvent) {

        super.updateStateByEvent(currentEvent);

        final MotionEvent previousEvent = prevEvent;

        currFocus = getAveragePoint(currentEvent);
        prevFocus = getAveragePoint(previousEvent);

        // Track previous <-> current pointer count changes to filter any "jumps" in the focal point
        final boolean isDeltaChanged = previousEvent.getPointerCount() != currentEvent.getPointerCount();
        // For example, going from one pointer at (100,100) to two with a midpoint of (200,100)
        // would jump 100px. Instead the delta is zeroed.
        delta = isDeltaChanged ? ZERO_DELTA : new PointF(currFocus.x - prevFocus.x, currFocus.y - prevFocus.y);

        totalDelta.x += delta.x;
        totalDelta.y += delta.y;

    }


    /**
     * A MotionEvent always has at least one pointer, so the division is defined. For example,
     * (100,200) and (300,400) give (200,300).
     */
    private PointF getAveragePoint(MotionEvent event) {

        float x = 0;
        float y = 0;

        final int pointerCount = event.getPointerCount();

        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        x /= pointerCount;
        y /= pointerCount;

        return new PointF(x, y);

    }


    /**
     * Return the accumulated horizontal movement of the central point.
     */
    public float getFocusDeltaX() {
        return totalDelta.x;
    }

    /**
     * Return the accumulated vertical movement of the central point.
     */
    public float getFocusDeltaY() {
        return totalDelta.y;
    }


    /**
     * Returns the field itself, which may be the shared zero instance, not a copy.
     */
    public PointF getDelta() {
        return delta;
    }


    /**
     * Null is ignored. Duplicates are kept, so a listener added twice is called twice.
     */
    public void addOnMoveGestureListener(OnMoveGestureListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }


    /**
     * The listener for receiving notifications when moving events occurred.
     * If listening only to some events in the listener, consider implementing the {@link SimpleOnMoveGestureListener} instead.
     */
    public interface OnMoveGestureListener {

        boolean onMoveBegin(MoveGestureDetector detector, MotionEvent event);

        boolean onMove(MoveGestureDetector detector, MotionEvent event);

        void onMoveEnd(MoveGestureDetector detector, MotionEvent event);

    }


    /**
     * Helper class which implements the {@link OnMoveGestureListener} interface so you can avoid to implement all the listener methods.
     */
    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {

        /**
         * onMove returns false, so while this listener is registered prevEvent never advances
         * during a move.
         */
        @Override
        public boolean onMoveBegin(MoveGestureDetector detector, MotionEvent event) {
            return true;
        }

        @Override
        public boolean onMove(MoveGestureDetector detector, MotionEvent event) {
            return false;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector, MotionEvent event) {

        }

    }

}
