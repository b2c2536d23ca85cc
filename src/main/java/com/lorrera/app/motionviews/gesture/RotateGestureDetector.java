package com.lorrera.app.motionviews.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detector for rotate gesture moving arounds a focal point during a two-finger touch.
 *
 */
public class RotateGestureDetector extends TwoFingerGestureDetector {

    private final OnRotateGestureListener listener;
    private boolean sloppy;


    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        super(context);
        this.listener = listener;
    }


    /**
     * The gesture can only start on a second pointer going down. If a finger is in the screen-edge
     * band, begin is deferred until a later MOVE finds both fingers clear of it.
     */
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
                // inProgress takes the listener's answer, so a declined begin leaves the detector
                // waiting for the next pointer down.
                if (!sloppy) {
                    // No, start gesture now
                    inProgress = listener.onRotateBegin(this);
                }

                break;


            // State is not updated here, so onRotateBegin sees the vectors from the pointer-down
            // event.
            case MotionEvent.ACTION_MOVE:

                if (sloppy) {

                    // See if we still have a sloppy gesture
                    sloppy = isSloppyGesture(event);
                    if (!sloppy) {
                        // No, start normal gesture now
                        inProgress = listener.onRotateBegin(this);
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

            // The POINTER_UP event still contains the lifting pointer, so two pointers are
            // available for the final update before onRotateEnd.
            case MotionEvent.ACTION_POINTER_UP:

                updateStateByEvent(event);

                // sloppy is false whenever inProgress is true, so this branch always notifies.
                if (!sloppy) {
                    listener.onRotateEnd(this);
                }

                resetState();

                break;


            // CANCEL ends the gesture without updating state, so the listener sees the last
            // accepted positions.
            case MotionEvent.ACTION_CANCEL:

                if (!sloppy) {
                    listener.onRotateEnd(this);
                }

                resetState();

                break;


            case MotionEvent.ACTION_MOVE:

                updateStateByEvent(event);

                // Only accept the event if our moving touches are increasing the span above a threshold.
                // Ignore any event that is a mark of change in the gesture, such as the user lifting or dropping another pointer.
                if (currPressure / prevPressure > PRESSURE_THRESHOLD) {
                    // Only an accepted rotate advances prevEvent. Otherwise the angle keeps
                    // growing from the last accepted event.
                    boolean result = listener.onRotate(this);
                    if (result) {
                        // Swap events and recycle stale event
                        prevEvent.recycle();
                        prevEvent = MotionEvent.obtain(event);
                    }
                }

                break;

        }

    }


    @Override
    protected void resetState() {
        super.resetState();
        sloppy = false;
    }


    /**
     * @return Rotation angle in degrees
     */
    public float getRotation() {

        // Measured in screen coordinates with y pointing down. For example, a vector going from
        // (1,0) to (0,1) gives -90. The result is not wrapped, so crossing the ±180° line yields
        // values near ±360.
        final double previousAngle = Math.atan2(prevVectorY, prevVectorX);
        final double currentAngle = Math.atan2(currVectorY, currVectorX);

        return (float) ((previousAngle - currentAngle) * 180.0d / Math.PI);

    }


    /**
     * The listener for receiving notifications when rotating events occurred.
     * If listening only to some events in the listener, consider implementing the {@link SimpleOnRotateGestureListener} instead.
     */
    public interface OnRotateGestureListener {

        boolean onRotateBegin(RotateGestureDetector detector);

        boolean onRotate(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);

    }


    /**
     * Helper class which implements the {@link OnRotateGestureListener} interface so you can avoid to implement all the listener methods.
     */
    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {

        }

    }

}
