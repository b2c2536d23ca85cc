/*
 * Thin progress bar, optionally split into equal segments, whose fill is drawn over translucent
 * tracks with a blurred shadow. Progress is a 0 to 1 fraction, set directly or by an
 * ObjectAnimator on the progress property. animateProgress starts that animation part way through,
 * using the elapsed and total times, and can loop when repeats is on. onReaction starts or stops
 * the animation, and resetToSegment makes the fill cover all earlier segments plus progress within
 * the chosen one. setIsRecording switches the fill color.
 */
package com.lorrera.app.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.lorrera.app.R;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.MiscUtils;
import com.lorrera.app.video.ReactionListener;

public class VideoProgressBar extends View implements ReactionListener {

	@ColorInt public static final int TRACK_COLOR = 0x4DFFFFFF;
	@ColorInt public static final int WHITE       = 0xFFFFFFFF;
	@ColorInt public static final int SHADOW_COLOR = 0x80000000;

    private float            progress;

    /**
     * Created up front so that cancel, restart and stopAnimation always have an animator;
     * animateProgress replaces it.
     */
    @NonNull private ObjectAnimator progressAnimator      = ObjectAnimator.ofFloat(this, "progress", 0f, 1f);
    @NonNull private final Paint          paint                = new Paint();
    /**
     * Space left below the bars so the outer blur has room.
     */
    private final int          bottomInset          = MiscUtils.xdpiToPixels(getContext(), 3);
    private           boolean  repeats              = false;

    private int barHeight = 12;
    private boolean recording;

    private int recordingColor;

    private int currentSegment;
    private int segmentCount;
    private float[] segmentOffsets;
    @NonNull private final Paint shadowPaint;

    public VideoProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // BlurMaskFilter is not drawn under hardware acceleration on older platform versions, so
        // the view uses a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
        shadowPaint = new Paint(0);
        shadowPaint.setColor(SHADOW_COLOR);
        shadowPaint.setMaskFilter(new BlurMaskFilter(8f, BlurMaskFilter.Blur.OUTER));
        segmentCount = 1;

        recordingColor = ContextCompat.getColor(getContext(), R.color.red);
    }

    public VideoProgressBar(Context context) {
        this(context, null);
    }

    public VideoProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getBarHeight() {
        return barHeight;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
        segmentOffsets = null;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        segmentOffsets = null;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly barHeight in dp; only the width follows the parent's spec.
        super.onMeasure(
                widthMeasureSpec, MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(getContext(), barHeight), MeasureSpec.EXACTLY));
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int   canvasWidth   = canvas.getWidth();
        int   canvasHeight  = canvas.getHeight() - bottomInset;

        float inset = DisplayUtils.dpToPx(getContext(), 1);
        // Each segment loses an inset on both sides: width 300, 3 segments and a 1 px inset give
        // (300 − 6) / 3 = 98.
        float segmentWidth = ((canvasWidth - ((2f * segmentCount) * inset)) / segmentCount);
        float currentSegmentStart = (currentSegment * segmentWidth) + (currentSegment * inset * 2f);

        // With segments, the fill covers every earlier segment and gap plus the progress of the
        // current one: segment 1 at 0.5 ends at 100 + 49 + 1 = 150. With one segment it is simply
        // width × progress.
        float    progressWidth = segmentCount > 1 ?
                            currentSegmentStart + (progress * segmentWidth) + inset :
                            canvasWidth * progress;

        // Offsets are built on the first draw with more than one segment, and then reused.
        // setSegmentCount and a size change clear them so that they are rebuilt here.
        if (segmentOffsets == null && segmentCount > 1) {
            segmentOffsets = new float[segmentCount];
            for (int i=0; i<segmentCount; i++) {
                // Continuing the example, segments start at 1, 101 and 201, and each ends 98
                // later.
                segmentOffsets[i] = i * segmentWidth + inset + (2f * inset * i);
            }
        }

        if (segmentOffsets != null) {
            for (float offset : segmentOffsets) {

                paint.setColor(TRACK_COLOR);
                // The shadow paint is drawn first so the blur sits behind the track.
                canvas.drawRect(offset, 0, offset + segmentWidth, canvasHeight, shadowPaint);
                canvas.drawRect(offset, 0, offset + segmentWidth, canvasHeight, paint);
            }
        } else {
            paint.setColor(TRACK_COLOR);
            canvas.drawRect(0, 0, canvasWidth, canvasHeight, shadowPaint);
            canvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);
        }

        // The fill is always drawn from x = 0, over the tracks.
        canvas.drawRect(0, 0, progressWidth, canvasHeight, shadowPaint);
        if (recording) {
            paint.setColor(recordingColor);
            canvas.drawRect(0, 0, progressWidth, canvasHeight, paint);
            paint.setAlpha(255);
        } else {
            paint.setColor(WHITE);
            canvas.drawRect(0, 0, progressWidth, canvasHeight, paint);
        }

    }

    public void setProgress(float progress) {
        // Skipping equal values avoids needless redraws; the animator calls this setter on each
        // frame.
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void animateProgress(long initialTime, final long total) {
        final Interpolator interpolator = new LinearInterpolator();
        animateProgress(initialTime, total, interpolator);
    }

    public void animateProgress(long initialTime, final long total, @NonNull final Interpolator interpolator) {
        // Start fraction, for example 2000 ms into 8000 gives 0.25, which then animates to 1 over
        // the remaining 6000 ms.
        float progress = initialTime / (float) total;

        progressAnimator.cancel();
        // When nothing remains (initialTime at or past total), the old animation is only cancelled
        // and none starts.
        if (total - initialTime > 0) {
            progressAnimator = ObjectAnimator.ofFloat(this, "progress", progress, 1f);
            progressAnimator.setDuration(total - initialTime);
            progressAnimator.setInterpolator(interpolator);
            progressAnimator.start();
            // Animator.cancel() also delivers onAnimationEnd, so the repeat only runs when the
            // animator was not cancelled.
            progressAnimator.addListener(new AnimationEndListener() {
                private boolean cancelled;

                @Override public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override public void onAnimationEnd(Animator animation) {
                    if (repeats && !cancelled) {
                        // Each loop restarts from 0 over the whole total with the same
                        // interpolator.
                        animateProgress(0, total, interpolator);
                    }
                }
            });
        }
    }

    public void restart() {
        // Rewinds the current animator to its start value.
        progressAnimator.setCurrentPlayTime(0L);
    }

    public void stopAnimation() {
        progressAnimator.cancel();
    }

    public void resetToSegment(int segment) {
        // The fill restarts at the segment's start, and the animator is cancelled so it cannot
        // overwrite this.
        progress = 0;
        progressAnimator.cancel();
        currentSegment = segment;
        invalidate();
    }

    public void setIsRecording(boolean recording) {
        // No redraw is requested; the color applies at the next draw.
        this.recording = recording;
    }

    @Override public void onReaction(String media, int reaction, long initialTime, long total) {
        // Reaction 1 starts the animation from the given times, 2 and 3 stop it, and any other
        // value is ignored.
        switch (reaction) {
            case 1:
                animateProgress(initialTime, total);
                break;
            case 2:
            case 3:
                stopAnimation();
                break;
        }
    }

    public boolean isRepeating() {
        return repeats;
    }

    public void setRepeats(boolean repeats) {
        this.repeats = repeats;
    }
}
