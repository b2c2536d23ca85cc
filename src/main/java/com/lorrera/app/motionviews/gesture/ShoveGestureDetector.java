package com.lorrera.app.motionviews.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects a vertical drag with two fingers held roughly side by side.
 */
public class ShoveGestureDetector extends TwoFingerGestureDetector {

    private final OnShoveGestureListener listener;
    private boolean sloppy;
    private float prevAverageY;
    private float currAverageY;


    public ShoveGestureDetector(Context context, OnShoveGestureListener listener) {
        super(context);
        this.listener = listener;
    }


    @Override
    protected void handleStartEvent(int action, MotionEvent event) {

        switch (action) {

            case MotionEvent.ACTION_POINTER_DOWN:

                resetState(); // Cancel any previous outstanding events

                prevEvent = MotionEvent.obtain(event);
                timeDelta = 0;

                updateStateByEvent(event);

                // See if we have a sloppy gesture
                sloppy = isSloppyGesture(event);
                // inProgress takes the listener's answer, so a declined begin waits for the next
                // pointer down.
                if (!sloppy) {
                    // No, start gesture now
                    inProgress = listener.onShoveBegin(this);
                }

                break;


            case MotionEvent.ACTION_MOVE:

                // isSloppyGesture here reads the vector stored by the last update, which is the
                // pointer-down event, not this MOVE.
                if (sloppy) {

                    // See if we still have a sloppy gesture
                    sloppy = isSloppyGesture(event);
                    if (!sloppy) {
                        // No, start normal gesture now
                        inProgress = listener.onShoveBegin(this);
                    }

                }

                break;


            case MotionEvent.ACTION_POINTER_UP:

                if (!sloppy) {
                    // TODO: what to do here?
                }

                break;

        }

    }


    @Override
    protected void handleInProgressEvent(int action, MotionEvent event) {

        switch (action) {

            case MotionEvent.ACTION_POINTER_UP:

                // The lifting pointer is still in this event, so both pointers are available for
                // the last average.
                updateStateByEvent(event);

                if (!sloppy) {
                    listener.onShoveEnd(this);
                }

                resetState();

                break;


            case MotionEvent.ACTION_CANCEL:

                if (!sloppy) {
                    listener.onShoveEnd(this);
                }

                resetState();

                break;


            case MotionEvent.ACTION_MOVE:

                updateStateByEvent(event);

                // Only accept the event if our moving touches are increasing the span above a threshold
                // Also require a minimal vertical shove
                //
                // Ignore any event that is a mark of change in the gesture, such as the user lifting or dropping another pointer.
                if (currPressure / prevPressure > PRESSURE_THRESHOLD) {

                    // Requires more than 0.5px of change in average Y since the last accepted
                    // event. Slow drags accumulate until they pass the limit.
                    if (Math.abs(getShovePixelsDelta()) > 0.5f) {

                        boolean result = listener.onShove(this);
                        if (result) {
                            // Swap events and recycle stale event
                            prevEvent.recycle();
                            // Only accepted shoves advance prevEvent, so getShovePixelsDelta is
                            // measured from the last accepted event.
                            prevEvent = MotionEvent.obtain(event);
                        }

                    }

                }

                break;

        }

    }


    @Override
    protected void updateStateByEvent(MotionEvent currentEvent) {

        super.updateStateByEvent(currentEvent);

        final MotionEvent previousEvent = prevEvent;

        // Only pointers 0 and 1 count. For example, Y values of 100 and 140 give 120.
        prevAverageY = (previousEvent.getY(0) + previousEvent.getY(1)) / 2.0f;
        currAverageY = (currentEvent.getY(0) + currentEvent.getY(1)) / 2.0f;

    }


    @Override
    protected boolean isSloppyGesture(MotionEvent event) {

        if (super.isSloppyGesture(event)) {
            return true;
        }

        // Check if we have a sloppy scroll angle
        // by comparing the vector our fingers create with the
        // vector that points straight right.
        // Make sure that the direction of the scroll goes straight up or down

        double angle = Math.abs(Math.atan2(currVectorY, currVectorX));

        // The angle lies in [0, π]. The gesture is accepted only if the finger line is within 0.35
        // rad of horizontal on either side (2.79 ≈ π − 0.35). For example, a vector of (100,20)
        // gives 0.197 and is accepted, while (100,50) gives 0.46 and is sloppy. An exactly
        // horizontal line (0 or π) fails the strict bounds.
        return !(0 < angle && angle < 0.35f || 2.79f < angle && angle < Math.PI);

    }


    /**
     * Return change in pixels when the fingers are shoved up or down.
     *
     * @return negative value if we shoved up (scroll up), positive value if we shoved down (scroll down)
     */
    public float getShovePixelsDelta() {
        // Returns 0 after resetState(), since both averages are cleared.
        return currAverageY - prevAverageY;
    }


    @Override
    protected void resetState() {

        super.resetState();

        sloppy = false;
        prevAverageY = 0.0f;
        currAverageY = 0.0f;

    }


    /**
     * The listener for receiving notifications when shoving events occurred.
     * If listening only to some events in the listener, consider implementing the {@link SimpleOnShoveGestureListener} instead.
     */
    public interface OnShoveGestureListener {

        boolean onShoveBegin(ShoveGestureDetector detector);

        boolean onShove(ShoveGestureDetector detector);

        void onShoveEnd(ShoveGestureDetector detector);

    }


    /**
     * Helper class which implements the {@link OnShoveGestureListener} interface so you can avoid to implement all the listener methods.
     */
    public static class SimpleOnShoveGestureListener implements OnShoveGestureListener {

        @Override
        public boolean onShoveBegin(ShoveGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }

        @Override
        public void onShoveEnd(ShoveGestureDetector detector) {

        }

    }

}
