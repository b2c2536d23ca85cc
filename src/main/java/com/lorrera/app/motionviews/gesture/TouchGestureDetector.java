package com.lorrera.app.motionviews.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Super class for touch event gesture detectors.
 */
public abstract class TouchGestureDetector {

    /**
     * Minimum ratio of current to previous pressure for a move to be accepted. For example, 0.5 to
     * 0.3 gives 0.6 and the move is ignored. With a previous pressure of 0, the ratio is Infinity
     * (accepted) for any nonzero current pressure, and NaN (rejected) when both are 0.
     */
    protected static final float PRESSURE_THRESHOLD = 0.67f;

    protected final Context context;
    protected boolean inProgress;
    protected MotionEvent prevEvent;
    protected MotionEvent currEvent;
    protected long timeDelta;
    protected float currPressure;
    protected float prevPressure;


    public TouchGestureDetector(Context context) {
        this.context = context;
    }

    /**
     * Accepts {@link MotionEvent}s and dispatches events to the listeners when appropriate.
     *
     * <p>
     * Applications should pass a complete and consistent event stream to this method.
     * A complete and consistent event stream involves all MotionEvents from the initial ACTION_DOWN to the final ACTION_UP or ACTION_CANCEL.
     * </p>
     *
     * @param event The event to process
     * @return always true
     */
    public boolean onTouchEvent(MotionEvent event) {

        // Only the masked action is passed on, so the pointer-index bits of pointer down/up are
        // stripped. Every action takes the default branch, so routing depends only on inProgress.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            default:
                if (!inProgress) {
                    handleStartEvent(event.getAction() & MotionEvent.ACTION_MASK, event);
                } else {
                    handleInProgressEvent(event.getAction() & MotionEvent.ACTION_MASK, event);
                }
                break;
        }

        return true;

    }


    protected abstract void handleStartEvent(int action, MotionEvent event);

    protected abstract void handleInProgressEvent(int action, MotionEvent event);


    /**
     * Precondition: prevEvent must already be set, since it is read unconditionally. The old
     * current copy is recycled before a new one is obtained, so each held copy is freed once.
     */
    protected void updateStateByEvent(MotionEvent currentEvent) {

        final MotionEvent previousEvent = prevEvent;

        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }

        currEvent = MotionEvent.obtain(currentEvent);

        timeDelta = currentEvent.getEventTime() - previousEvent.getEventTime();

        // Pressures are read at the action index, which is 0 for MOVE events.
        currPressure = currentEvent.getPressure(currentEvent.getActionIndex());
        prevPressure = previousEvent.getPressure(previousEvent.getActionIndex());

    }


    /**
     * Can be called when nothing is held. Both copies end up null and the detector returns to its
     * start state.
     */
    protected void resetState() {

        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }

        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }

        inProgress = false;

    }


    public boolean isInProgress() {
        return inProgress;
    }


    public long getTimeDelta() {
        return timeDelta;
    }


    /**
     * Requires a current event. After resetState() currEvent is null.
     */
    public long getEventTime() {
        return currEvent.getEventTime();
    }

}
