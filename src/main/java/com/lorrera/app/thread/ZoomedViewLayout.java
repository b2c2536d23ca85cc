/*
 * Shows a single message in an overlay that grows out of its thumbnail. `openMessage` records the
 * thumbnail's on-screen rect, lays this layout's own MessageView out there, then lays it out full
 * size with a layout-change animator attached. `dismiss` reverses the path and copies playback
 * state back to the thumbnail once the animation ends. Touch events feed three detectors: a tap
 * toggles video controls, a fast downward fling closes the overlay, a pinch zooms between 1 and 5,
 * and a two-finger move pans while zoomed. Video controls auto-hide after 4000 ms, and the window
 * is kept awake while a message is open. After `prepareFullscreen`, closing finishes the hosting
 * activity instead of animating back.
 */
package com.lorrera.app.thread;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.LikeEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.motionviews.gesture.MoveGestureDetector;
import com.lorrera.app.thread.events.CloseEvent;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.MediaTypeLabels;
import com.lorrera.app.utils.ViewAnimations;
import com.lorrera.app.video.views.MessageView;
import com.lorrera.app.views.AnimationEndListener;
import com.lorrera.app.views.ShareShelfView;
import com.lorrera.app.views.SpeedButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZoomedViewLayout extends ViewGroup implements ShareShelfView.ShareShelfDelegate {
    /**
     * The video surface: zoom for video messages is applied to this view's transform matrix, not
     * to view scale.
     */
    @BindView(R.id.texture_view) TextureView textureView;

    /**
     * toggleControls reads only the first view's visibility as the state of the whole group, so
     * top_fade_black must stay first.
     */
    @BindViews({R.id.top_fade_black, R.id.bottom_fade_black, R.id.close_button, R.id.video_title, R.id.speed_button, R.id.share_group})
    List<View> fullscreenAutohideViews;
    /**
     * Shown on open and hidden on close through setViewVisibility, never faded.
     */
    @BindViews({R.id.close_button, R.id.reply_button, R.id.like_button, R.id.share_button})
    List<View> fullscreenVisibleViews;
    @BindView(R.id.share_menu) ShareShelfView shareMenu;
    @BindView(R.id.full_screen_share_menu_background) View shareMenuBackground;
    /**
     * True while the message view is at full size; onLayout picks full-size or thumbnail placement
     * from it, and dismiss only animates when it is set.
     */
    private boolean shown;
    @BindView(R.id.message_view) MessageView messageView;
    /**
     * The thumbnail's rect in global screen coordinates, captured in openMessage and reused as
     * both the start point of opening and the end point of closing.
     */
    @NonNull private final Rect visibleRect = new Rect();
    /**
     * Running product of pinch scale factors, clamped to [1, 5]. A value of exactly 1 means
     * unzoomed: it enables fling-to-close and pivot reset, and disables panning.
     */
    private float zoomLevel = 1.0f;
    private float pivotX = 0; // position of the "pivot point" for zooming. Pinching expands / contracts the screen with respect to the pivot point [note: this is in screen coordinates]
    private float pivotY = 0;
    private float panX = 0; // these are proper screen coordinates.
    private float panY = 0;
    /**
     * Set only by prepareFullscreen; when true, dismiss finishes the activity and flings do not
     * close the overlay.
     */
    private boolean fullscreen = false;
    @BindView(R.id.video_title) TextView videoTitle;
    @BindView(R.id.speed_button) SpeedButton speedButton;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private MoveGestureDetector multiTouchDetector;
    @BindView(R.id.buttons_container) View buttonsContainer;
    /**
     * The thumbnail view this overlay was opened from; its state is refreshed from the overlay
     * when closing.
     */
    @Nullable private MessageView displayedMessageView;

    /**
     * At most one pending hide task exists at a time. The Timer runs tasks on its own background
     * thread.
     */
    private TimerTask hideTask = null;
    private final Timer hideTimer = new Timer();

    public ZoomedViewLayout(Context context) {
        this(context, null);
    }

    public ZoomedViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomedViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching the inflated layout as children must happen before ButterKnife.bind, which
        // looks those children up by id.
        LayoutInflater.from(context).inflate(R.layout.zoomed_view_layout, this, true);

        ButterKnife.bind(this);

        if (shareMenu != null) {
            // The share shelf calls back into getMessage and onHide on this object.
            shareMenu.setDelegate(this);
        }
        // Being clickable makes super.onTouchEvent return true, so this view keeps receiving the
        // rest of each gesture and the detectors see every MOVE and UP event.
        setClickable(true);

        gestureDetector = new GestureDetector(getContext(), new GestureListener());

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        multiTouchDetector = new MoveGestureDetector(getContext(), new MultiTouchListener());
    }

    /**
     * The message is loaded by id and type before the player is initialised on the same view.
     */
    public void showMessage(@NonNull String messageId, String messageType) {
        messageView.loadMessage(messageId, messageType);
        messageView.initPlayer();
    }

    /**
     * Switches to standalone mode: the overlay's message view autoplays, dismiss finishes the
     * activity, and downward flings no longer close it.
     */
    public void prepareFullscreen() {
        messageView.setLoadMediaOnLoadMessage(true);
        messageView.setShouldAutoPlay(true);
        messageView.setAlwaysPlayVideo(true);
        fullscreen = true;
    }

    public MessageView getMessageView() {
        return messageView;
    }

    /**
     * Centres the zoom pivot in the texture view's parent and clears panning. For example, a
     * 1080x1920 parent gives pivot (540, 960); the division is integer before conversion to float.
     */
    private void resetZoomPivot() {
        final ViewGroup parent = ((ViewGroup)textureView.getParent());
        pivotX = parent.getWidth() / 2;
        pivotY = parent.getHeight() / 2;
        panX = 0;
        panY = 0;
    }

    /**
     * Zoom accumulates multiplicatively. At zoom 4 a factor of 1.5 gives 6, which is clamped to 5;
     * at zoom 1 a factor of 0.8 gives 0.8, which is clamped to 1.
     */
    private void setZoomLevel(float scale) {
        zoomLevel *= scale;
        if (zoomLevel < 1) {
            zoomLevel = 1;
        }
        if (zoomLevel > 5.0f) {
            zoomLevel = 5;
        }
        updateTransforms();
    }

    private void applyPanDelta(PointF delta) {
        // apply the amount from the gesture, clamped to the zoomed bounds
        final ViewGroup parent = ((ViewGroup) textureView.getParent());
        final int screenWidth = parent.getWidth();
        final int screenHeight = parent.getHeight();
        final int halfScreenWidth = screenWidth / 2;
        final int halfScreenHeight = screenHeight / 2;
        panX += delta.x;
        if (panX < -halfScreenWidth * zoomLevel + halfScreenWidth) {
            panX = -halfScreenWidth * zoomLevel + halfScreenWidth;
        } else if (panX > halfScreenWidth * zoomLevel - halfScreenWidth) {
            panX = halfScreenWidth * zoomLevel - halfScreenWidth;
        }
        panY += delta.y;

        if (panY < -halfScreenHeight * zoomLevel + halfScreenHeight) {
            panY = -halfScreenHeight * zoomLevel + halfScreenHeight;
        } else if (panY > halfScreenHeight * zoomLevel - halfScreenHeight) {
            panY = halfScreenHeight * zoomLevel - halfScreenHeight;
        }

        // The pivot moves against the finger, damped by zoom. If dpToPx(10) is 30, then at zoom 2
        // each pixel of delta shifts the pivot by 30/(2*20) = 0.75 px, and the result is kept
        // inside [0, screen size].
        pivotX -= delta.x * DisplayUtils.dpToPx(getContext(), 10) / (zoomLevel * 20);
        if (pivotX < 0) {
            pivotX = 0;
        } else if (pivotX > screenWidth) {
            pivotX = screenWidth;
        }
        pivotY -= delta.y * DisplayUtils.dpToPx(getContext(), 10) / (zoomLevel * 20);
        if (pivotY < 0) {
            pivotY = 0;
        } else if (pivotY > screenHeight) {
            pivotY = screenHeight;
        }
        updateTransforms();
    }

    /**
     * The same zoom state is pushed to both the video surface and the message view on every
     * change.
     */
    private void updateTransforms() {
        applyTransform(textureView);
        applyTransform(messageView);
    }

    /**
     * Video messages only set a pivot-based scale matrix on the TextureView, and pan is not used
     * for them. Other messages get view scale, about the view's own pivot, plus a pan translation.
     */
    private void applyTransform(View v) {
        v.getMatrix();
        Transformation t = new Transformation();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        final Matrix m = t.getMatrix();
        m.setScale(zoomLevel, zoomLevel, pivotX, pivotY);

        if (isVideoMessage()) {
            if (v instanceof TextureView) {
                ((TextureView)v).setTransform(m);
            }
        } else {
            v.setTranslationX(panX);
            v.setTranslationY(panY);
            v.setScaleX(zoomLevel);
            v.setScaleY(zoomLevel);
        }
    }


    private void toggleControls() {
        if (fullscreenAutohideViews.get(0).getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Both the play and pause buttons are faded out along with the progress bar, duration and
     * autohide group, using a fade duration of 400.
     */
    private void hideControls() {
        List<View> list = new ArrayList<>();
        list.addAll(Arrays.asList(messageView.fullScreenProgressBar, messageView.pauseButton, messageView.playButton, messageView.videoDurationTextView));
        list.addAll(fullscreenAutohideViews);
        ViewAnimations.fadeViews(list, View.INVISIBLE, 400);

    }

    /**
     * Only one of play or pause is faded in, chosen by the paused state. The other is hidden
     * immediately.
     */
    private void showControls() {
        List<View> list = new ArrayList<>();
        list.add(messageView.fullScreenProgressBar);
        list.add(messageView.videoDurationTextView);
        list.addAll(fullscreenAutohideViews);
        if (messageView.isPaused()) {
            list.add(messageView.playButton);
            messageView.pauseButton.setVisibility(View.INVISIBLE);
            messageView.pauseButton.setAlpha(1.0f); // set maximum alpha for animation
        } else {
            list.add(messageView.pauseButton);
            messageView.playButton.setVisibility(View.INVISIBLE);
            messageView.playButton.setAlpha(1.0f); // set maximum alpha for animation
        }
        ViewAnimations.fadeViews(list, View.VISIBLE, 100);
    }

    /**
     * Rewrites the pan delta in place to match the video's orientation: first swap axes, then
     * negate per flip. With all three flags TRUE, (10, 4) becomes (4, 10), then (-4, 10), then
     * (-4, -10).
     */
    private void adjustForOrientation(PointF delta) {
        if (MessageView.transformValid == Boolean.TRUE) {
            float temp = delta.x;
            delta.x = delta.y;
            delta.y = temp;
        }
        if (MessageView.flippedHorizontally == Boolean.TRUE) {
            delta.x = -delta.x;
        }
        if (MessageView.flippedVertically == Boolean.TRUE) {
            delta.y = -delta.y;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches all three detectors regardless of their return values, so tap, pinch
        // and move can each react to the same stream.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        multiTouchDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Cancelling first restarts the countdown, so controls hide 4000 ms after the latest tap or
     * open. The hide is posted to the main looper because the Timer thread must not touch views.
     */
    private void scheduleAutoHide() {
        cancelAutoHide();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideControls();
                    }
                });
            }
        };
        hideTimer.schedule(hideTask, 4000);
    }

    private void cancelAutoHide() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * Leaving the window releases the keep-screen-on flag even if dismiss was never called.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearKeepScreenOn();
    }

    /**
     * Runs only from the end callback of the closing animation, after the message view has moved
     * back to the thumbnail rect.
     */
    private void resetAfterClose() {
        clearKeepScreenOn();

        // copy the state of the fullscreen version back to the original view
        if (displayedMessageView != null && messageView != null) {
            displayedMessageView.copyStateFrom(messageView);
            displayedMessageView.invalidate();

            // hide the fullscreen version before clearing its state
            messageView.setVisibility(View.INVISIBLE);

            // clean up state in the fullscreen version
            messageView.copyStateFrom(null);
        }

        setViewVisibility(View.INVISIBLE);
        setVisibility(View.INVISIBLE);
    }

    private void keepScreenOn() {
        // The cast requires this view to be created with an Activity context; any other context
        // throws ClassCastException.
        final Activity activity = (Activity) getContext();
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void clearKeepScreenOn() {
        final Activity activity = (Activity) getContext();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Here `messageView` is the tapped thumbnail, and `this.messageView` is the overlay's own
     * view. The method expects the thumbnail to carry a message with a known sender.
     */
    public void openMessage(@NonNull MessageView messageView) {
        // Messages whose send failed are ignored, and the screen flag is not touched for them.
        SendMessageRequest request = messageView.getMessage() != null ? messageView.getMessage().getRequest() : null;
        if (request != null && request.isError()) {
            return;
        }

        keepScreenOn();

        displayedMessageView = messageView;

        messageView.getGlobalVisibleRect(visibleRect);

        final Message message = messageView.getMessage();
        final Employee sender = HelpfulApplication.getEmployee(message.getOwnerContactId());

        // Builds a title from the sender's first name plus a media label, for example "Ana's
        // <label>".
        videoTitle.setText(sender.getFirstname() + "'s " + MediaTypeLabels.labelForMimeType(message.getMimeType()));

        // extend the rect when the view is only partly visible
        if (visibleRect.height() != messageView.getHeight()) {
            Rect localRect = new Rect();
            messageView.getLocalVisibleRect(localRect);
            // A local rect starting at 0 means the top is visible and the view is clipped below,
            // so the bottom edge is moved. Otherwise the top edge is moved up by the hidden amount
            // above.
            if (localRect.top == 0) {
                visibleRect.bottom += localRect.bottom;
            } else {
                visibleRect.top -= localRect.top;
            }
        }

        if (message.isVideo()) {
            speedButton.setVisibility(VISIBLE);
        } else {
            speedButton.setVisibility(INVISIBLE);
        }

        this.messageView.setVisibility(VISIBLE);
        setViewVisibility(VISIBLE);
        setVisibility(VISIBLE);

        // set and "animate" to the initial position

        layoutToVisibleRect();

        // The listener is added after placing the view at the thumbnail rect and before the
        // full-size layout, so the change it observes runs from the thumbnail to full size.
        this.messageView.addOnLayoutChangeListener(new LayoutChangeAnimator());

        // animate to full-size
        layoutFullSize();

        // The thumbnail's surface transform is refreshed before its state is copied into the
        // overlay.
        messageView.updateSurfaceTransform();

        // copy orientation, transform, etc to the fullscreen version
        this.messageView.copyStateFrom(messageView);

        // Only videos force playback from the start and arm the auto-hide timer.
        if (isVideoMessage()) {
            this.messageView.setAlwaysPlayVideo(true);
            this.messageView.resetPlayback();
            scheduleAutoHide();
        }
    }

    /**
     * Sizes the message view exactly to this layout's measured size, so this layout must already
     * have been measured.
     */
    private void layoutFullSize() {
        shown = true;
        messageView.setFullscreen(true);
        speedButton.setVisibility(isVideoMessage() ? VISIBLE : INVISIBLE);
        messageView.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

        messageView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    private void layoutToVisibleRect() {
        // initially, update the surface to look like where it was in
        // the thumbnail
        final Rect r = visibleRect;
        // The rect's screen coordinates are used directly as child coordinates. These line up with
        // the thumbnail when this layout sits at the screen origin.
        messageView.measure(
                MeasureSpec.makeMeasureSpec(Math.abs(r.left - r.right), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.abs(r.top - r.bottom), MeasureSpec.EXACTLY));
        messageView.layout(r.left, r.top, r.right, r.bottom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every layout pass re-applies the placement that matches `shown`, so a relayout while
        // open keeps the view full size and re-shows video controls.
        buttonsContainer.layout(left, top, right, bottom);
        if (shown) {
            layoutFullSize();
            if (isVideoMessage()) {
                showControls();
            }
        } else {
            layoutToVisibleRect();
        }
    }

    private boolean isVideoMessage() {
        // A null type compares false here rather than throwing.
        return "VIDEO".equals(messageView.getType());
    }

    @OnClick(R.id.like_button)
    void clickedReactButton() {
        // A like is posted only when the overlay's message has an id.
        final String messageId = messageView.getMessageId();
        if (messageId != null) {
            EventBus.getInstance().post(new LikeEvent(messageId));
        }
    }

    @OnClick(R.id.reply_button)
    void clickedReplyButton() {
        // The overlay closes before CloseEvent is posted on the shared bus.
        dismiss();
        EventBus.getInstance().post(new CloseEvent());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The buttons container gets this layout's own specs. The message view is measured
        // separately, inside the two layout helpers.
        buttonsContainer.measure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setViewVisibility(int visibility) {
        for (View v : fullscreenVisibleViews) {
            v.setVisibility(visibility);
        }
    }

    @OnClick(R.id.close_button)
    void closeClicked() {
        dismiss();
    }

    /**
     * Returns whether anything was closed. It returns false when neither standalone mode nor
     * `shown` applies, which lets a caller fall back to other handling.
     */
    public boolean dismiss() {
        boolean dismissed = false;
        // Stops any pending auto-hide so it cannot fire on a closed overlay.
        cancelAutoHide();
        if (fullscreen) {
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).finish();
            }
            shown = false;
            dismissed = true;
        } else if (shown) {
            messageView.addOnLayoutChangeListener(new LayoutChangeAnimator(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(@Nullable Animator animator) {
                    resetAfterClose();
                }
            }));
            // `shown` is cleared before laying out to the thumbnail rect, so any onLayout during
            // the closing animation keeps the thumbnail placement.
            shown = false;
            layoutToVisibleRect();
            dismissed = true;
        }

        return dismissed;
    }

    @OnClick(R.id.share_button)
    public void clickedShareButton() {
        // Playback pauses while the share shelf is open and resumes through
        // clickedShareMenuBackground or onHide.
        messageView.pausePlayback(false);
        shareMenu.setVisibility(VISIBLE);
        shareMenuBackground.setVisibility(VISIBLE);
    }

    @OnClick(R.id.full_screen_share_menu_background)
    @Optional
    public void clickedShareMenuBackground() {
        messageView.resumePlayback(false);
        shareMenuBackground.setVisibility(GONE);
        shareMenu.setVisibility(GONE);
    }

    @Override
    public Message getMessage() {
        // Share-shelf delegate method: it returns the message shown in the overlay, or null before
        // binding.
        return messageView == null ? null : messageView.getMessage();
    }

    /**
     * Called by the share shelf when it hides. It drops the background and resumes playback, while
     * leaving the shelf itself to the shelf.
     */
    @Override
    public void onHide() {
        shareMenuBackground.setVisibility(GONE);
        messageView.resumePlayback(false);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (messageView.getType().equals("VIDEO")) {
                toggleControls();
                scheduleAutoHide();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = false;
            if ((zoomLevel == 1.0f)) {
                if (velocityY > 400 && (velocityY > Math.abs(velocityX))) {
                    if (!fullscreen) {
                        dismiss();
                    }
                }
                handled = true;
            }
            return handled;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Recentring only from zoom 1 keeps the pivot and pan of an ongoing zoom across
            // separate pinches.
            if (zoomLevel == 1.0f) {
                resetZoomPivot();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, which is why setZoomLevel
            // multiplies rather than assigns.
            final float scaleFactor = detector.getScaleFactor();

            setZoomLevel(scaleFactor);

            return true;
        }
    }

    private class MultiTouchListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMoveBegin(MoveGestureDetector detector, MotionEvent e) {
            return true;
        }

        @Override
        public boolean onMove(MoveGestureDetector detector, MotionEvent e) {
            // pan only while zoomed in
            boolean handled = false;
            // Panning applies only while zoomed in. The detector's delta is reoriented for the
            // video's transform before being clamped and applied.
            if (zoomLevel > 1.0f) {
                PointF delta = detector.getDelta();
                adjustForOrientation(delta);
                applyPanDelta(delta);
                handled = true;
            }
            return handled;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector, MotionEvent e) {
        }
    }
}
