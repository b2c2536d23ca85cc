/*
 * Record button that switches between a plain round button when off and a stack of four rings when
 * on, and lifts its inner root layout by a bottom margin while on. setActive and setActiveAnimated
 * choose which children are visible and apply the margin. startActiveTransition and
 * startInactiveTransition then cross-fade the active and inactive ring pairs, with
 * transitioningToActive set at the start of the first and cleared when the outer ring's fade-out
 * ends. Touch and highlight are kept as flags, and enabled state as alpha.
 */
package com.lorrera.app.views;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrera.app.R;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.video.VideoRecordingState;

public class CameraRecordButtonView extends RelativeLayout {

    /**
     * Fade length in milliseconds for returning to the inactive rings; ACTIVE_DURATION is the fade
     * to the active rings.
     */
    public static final long INACTIVE_DURATION = 500;
    public static final long ACTIVE_DURATION = 1000;


    private ImageView innerActiveRing;
    private ImageView outerActiveRing;
    private ImageView innerInactiveRing;
    private ImageView outerInactiveRing;
    private ImageView roundButton;

    RelativeLayout rootLayout;

    private VideoRecordingState currentState;

    /**
     * Pixel margin computed once in the constructor. If the dimension comes back from pxToDp as
     * 48, adding 140 gives 188, and dpToPx turns 188 into pixels for the current density.
     */
    private int activeBottomMargin;
    private float outerWidth;
    private float outerHeight;
    private boolean active;
    private boolean transitioningToActive;
    private boolean showRoundButtonInOffState = false;
    private boolean touched;
    private boolean highlighted;

    public CameraRecordButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // bottom margin applied to the root layout while active
        activeBottomMargin = DisplayUtils.dpToPx(context, DisplayUtils.pxToDp(context, getResources().getDimensionPixelSize(R.dimen.text_message_button_height)) + 140);

        // The children must be found before setActive(false), which touches every ring and
        // rootLayout; that call leaves the view in its off state at construction.
        initViews(context);
        setActive(false);
    }

    private void initViews(Context context) {
        final ViewGroup rootView = (ViewGroup) inflate(context, R.layout.record_button, this);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_view);
        innerActiveRing = (ImageView) rootLayout.findViewById(R.id.record_inner_active);
        outerActiveRing = (ImageView) rootLayout.findViewById(R.id.record_outer_active);
        innerInactiveRing = (ImageView) rootLayout.findViewById(R.id.record_inner_inactive);
        outerInactiveRing = (ImageView) rootLayout.findViewById(R.id.record_outer_inactive);
        roundButton = (ImageView) rootLayout.findViewById(R.id.record_button);

        outerWidth = DisplayUtils.pxToDp(context, outerInactiveRing.getWidth());
        outerHeight = DisplayUtils.pxToDp(context, outerInactiveRing.getHeight());
    }

    public void setShowRoundButtonInOffState(boolean showRoundButton) {
        this.showRoundButtonInOffState = showRoundButton;
        // Enabling swaps the round button's drawable and resizes it to 64 dp square with no top
        // margin. Passing false only records the flag and leaves any earlier drawable and size in
        // place.
        if(showRoundButton) {
            roundButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.round_record_button));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) roundButton.getLayoutParams();
            params.width = DisplayUtils.dpToPx(getContext(), 64);
            params.height = DisplayUtils.dpToPx(getContext(), 64);
            params.topMargin = 0;
            roundButton.setLayoutParams(params);
        }
    }

    public void setActive(boolean active) {
        setActiveAnimated(active, null);
    }

    /**
     * listener receives the start, end and repeat callbacks of the margin animation; it may be
     * null, as setActive passes it.
     */
    public void setActiveAnimated(boolean active, Animation.AnimationListener listener) {
        this.active = active;
        if (active) {
            roundButton.setVisibility(INVISIBLE);
            outerInactiveRing.setVisibility(VISIBLE);
            innerInactiveRing.setVisibility(VISIBLE);
            outerActiveRing.setVisibility(VISIBLE);
            innerActiveRing.setVisibility(VISIBLE);
        } else {
            // show the plain button and hide the rings
            roundButton.setVisibility(VISIBLE);
            outerInactiveRing.setVisibility(INVISIBLE);
            innerInactiveRing.setVisibility(INVISIBLE);
            outerActiveRing.setVisibility(INVISIBLE);
            innerActiveRing.setVisibility(INVISIBLE);
        }

        // The margin is written into the existing params up front, and the anonymous Animation
        // only reapplies them on each frame. No duration is set, so the default of zero applies,
        // the move is effectively immediate, and the listener is still notified.
        if (active) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.bottomMargin = activeBottomMargin;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    rootLayout.setLayoutParams(layoutParams);
                }
            };
            animation.setAnimationListener(listener);
            startAnimation(animation);
        } else {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    rootLayout.setLayoutParams(layoutParams);
                }
            };
            animation.setAnimationListener(listener);
            startAnimation(animation);
        }
    }

    public void setCurrentState(VideoRecordingState state) {
        currentState = state;
    }

    /**
     * The flag is set before the fades begin. Each ViewPropertyAnimator starts on its own, fading
     * the inactive rings to 0 and the active rings to 1 over one second.
     */
    public void startActiveTransition() {
        transitioningToActive = true;
        innerInactiveRing.animate().alpha(0.0f).setDuration(ACTIVE_DURATION);
        outerInactiveRing.animate().alpha(0.0f).setDuration(ACTIVE_DURATION);
        innerActiveRing.animate().alpha(1.0f).setDuration(ACTIVE_DURATION);
        outerActiveRing.animate().alpha(1.0f).setDuration(ACTIVE_DURATION);
    }

    /**
     * Only the flag changes here; post queues invalidate on the view's message queue so the redraw
     * runs on the UI thread.
     */
    public void highlight() {
        highlighted = true;
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public void unhighlight() {
        highlighted = false;
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public void startInactiveTransition() {
        innerInactiveRing.animate().alpha(1.0f).setDuration(INACTIVE_DURATION);
        outerInactiveRing.animate().alpha(1.0f).setDuration(INACTIVE_DURATION);
        innerActiveRing.animate().alpha(0.0f).setDuration(INACTIVE_DURATION);
        // Only the outer active ring's fade carries the end listener, so transitioningToActive
        // clears once that fade finishes. A ViewPropertyAnimator keeps its listener for later
        // animations on the same view.
        outerActiveRing.animate().setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
               transitioningToActive = false;
            }
        }).alpha(0.0f).setDuration(INACTIVE_DURATION);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The disabled state is drawn at 30% alpha on top of the base class disabling.
        if (enabled) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.3f);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touched is raised on DOWN and lowered on UP or CANCEL, and MOVE leaves it unchanged. The
        // event is always passed on, so normal click handling still runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
           touched = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = false;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Builds a 150 ms ResizeAnimation on rootLayout with an anticipate-overshoot interpolator,
     * which pulls back before moving and overshoots before settling. The caller's height and width
     * reach setTargets with width first.
     */
    private Animation createMoveAnimation(int targetHeight, int targetWidth, int targetBottomMargin, float factor) {
        ResizeAnimation animation = new ResizeAnimation(rootLayout);
        animation.setDuration(150);
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        animation.setTargets(targetWidth, targetHeight, targetBottomMargin, factor);
        return animation;
    }

    /**
     * Lets a caller set touched directly, overriding whatever onTouchEvent last recorded.
     */
    public void setIsBeingTouched(boolean isTouched) {
        touched = isTouched;
    }
}
