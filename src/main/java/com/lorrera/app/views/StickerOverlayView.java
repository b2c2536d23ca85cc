/*
 * An overlay with a MotionView of stickers and a garbage can that deletes a sticker dragged onto
 * it. setup inflates the layout, binds the views, lifts the can above a visible navigation bar and
 * registers for the MotionView's touches and move gestures. A touch down shows the can and an up
 * or cancel hides it, each posting a StickerTouchEvent; each move hit-tests the raw pointer
 * against the can and scales the can up or back; ending a move while the can is selected deletes
 * the selected sticker. Two export methods write the stickers alone, or drawn over a photo, to
 * temp files in the cache directory and return their paths.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.motionviews.gesture.MoveGestureDetector;
import com.lorrera.app.motionviews.widget.MotionView;
import com.lorrera.app.sticker.StickerTouchEvent;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class StickerOverlayView extends RelativeLayout implements View.OnTouchListener, MoveGestureDetector.OnMoveGestureListener {
    /**
     * Scale the garbage can grows to while a dragged sticker is over it.
     */
    public static final float SELECTED_SCALE = 1.45F;
    @BindView(R.id.stickers_view)
    MotionView stickerView;
    @BindView(R.id.garbage_can)
    View garbageCan;

    public StickerOverlayView(Context context) {
        super(context);
        setup();
    }

    public StickerOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public StickerOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * With stickers present the result is whatever the children report.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without stickers the event is consumed here and not passed to children
        if (!hasStickers() || super.dispatchTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    public void setup() {
        inflate(getContext(), R.layout.sticker_overlay_view, this);
        ButterKnife.bind(this);
        boolean navigationBarVisible = DisplayUtils.isNavigationBarVisible(getContext());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.garbageCan.getLayoutParams();
        // The navigation bar height is added to the margin from the layout, so the can sits above
        // the bar.
        layoutParams.bottomMargin += navigationBarVisible ? DisplayUtils.getNavigationBarHeight(getContext()) : 0;
        this.garbageCan.setLayoutParams(layoutParams);
        // The touch listener drives showing and hiding the can; the move listener drives
        // hit-testing against it.
        this.stickerView.addTouchListener(this);
        this.stickerView.getMoveGestureDetector().addOnMoveGestureListener(this);
    }

    public boolean onMove(MoveGestureDetector detector, MotionEvent e) {
        boolean inGarbageZone = true;
        int[] location = new int[2];
        this.garbageCan.getLocationOnScreen(location);
        // The zone grows from 44 to 64 units once the can is selected, so the pointer must move
        // further away to release it than to select it.
        int margin = garbageCan.isSelected() ? MiscUtils.xdpiToPixels(getContext(), 64) : MiscUtils.xdpiToPixels(getContext(), 44);
        int rightBorderZone = location[0] + margin;
        int bottomBorderZone = location[1] + margin;
        // The zone extends right and down from the can's top-left on screen. Example: can at (500,
        // 1700) with a 44 px margin covers x 500 to 544 and y 1700 to 1744; a pointer at (520,
        // 1720) is inside, one at (560, 1720) is not.
        if (e.getRawX() < ((float) location[0]) || e.getRawX() > ((float) rightBorderZone) || e.getRawY() < ((float) location[1]) || e.getRawY() > ((float) bottomBorderZone)) {
            inGarbageZone = false;
        }
        if (inGarbageZone) {
            highlightGarbage();
        } else {
            unhighlightGarbage();
        }
        return true;
    }

    private void highlightGarbage() {
        // The selected state guards the animation so it runs only on a change, not on every move
        // event.
        if (!this.garbageCan.isSelected()) {
            this.garbageCan.setSelected(true);
            // Pivot type 1 is relative to self, so the can scales about its centre; fill after
            // keeps it enlarged once the animation ends.
            ScaleAnimation scale = new ScaleAnimation(1, SELECTED_SCALE, 1, SELECTED_SCALE, 1, 0.5f, 1, 0.5f);
            scale.setFillAfter(true);
            scale.setFillEnabled(true);
            scale.setDuration(200);
            // The overshoot interpolator makes the can bounce past its target size before
            // settling.
            scale.setInterpolator(new OvershootInterpolator(6.0f));
            this.garbageCan.startAnimation(scale);
        }
    }

    private void unhighlightGarbage() {
        if (this.garbageCan.isSelected()) {
            this.garbageCan.setSelected(false);
            // Scales back from the enlarged size to normal about the same centre pivot.
            ScaleAnimation scale = new ScaleAnimation(SELECTED_SCALE, 1, SELECTED_SCALE, 1, 1, 0.5f, 1, 0.5f);
            scale.setFillAfter(true);
            scale.setFillEnabled(true);
            scale.setDuration(200);
            this.garbageCan.startAnimation(scale);
        }
    }

    public String exportStickerPng(int width, int height) throws IOException {
        FileOutputStream fos = null;
        try {
            // createTempFile gives a unique name in the cache directory; the returned path is left
            // for the caller to use and delete.
            File file = File.createTempFile("stickers", ".png", getContext().getCacheDir());
            fos = new FileOutputStream(file);
            this.stickerView.renderStickers(width, height).compress(Bitmap.CompressFormat.PNG, 100, fos);
            String absolutePath = file.getAbsolutePath();
            return absolutePath;
        } finally {
            if (fos != null) {
                // Close errors are swallowed, while errors from creating the file or compressing
                // propagate to the caller.
                IOUtils.closeQuietly(fos);
            }
        }
    }

    public String exportPhotoWithStickers(Context context, String path) throws IOException {
        // The plain path is turned into a file URI and opened through the content resolver.
        InputStream in = context.getContentResolver().openInputStream(Uri.parse("file://" + path));
        Bitmap image;
        try {
            image = BitmapFactory.decodeStream(in, null, null);
        } finally {
            IOUtils.closeQuietly(in);
        }
        // The result has the photo's size and config; the photo is drawn first and the stickers,
        // rendered at the same size, on top.
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mCanvas.drawBitmap(image, 0.0f, 0.0f, mPaint);
        mCanvas.drawBitmap(this.stickerView.renderStickers(image.getWidth(), image.getHeight()), 0.0f, 0.0f, mPaint);
        FileOutputStream fos = null;
        try {
            File file = File.createTempFile("stickers", ".png", getContext().getCacheDir());
            fos = new FileOutputStream(file);
            // The combined image is compressed as JPEG at quality 95.
            result.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            String absolutePath = file.getAbsolutePath();
            return absolutePath;
        } finally {
            if (fos != null) {
                IOUtils.closeQuietly(fos);
            }
        }
    }

    public boolean hasStickers() {
        // True when the MotionView holds at least one entity.
        if (this.stickerView.getEntities().size() > 0) {
            return true;
        }
        return false;
    }

    public boolean onMoveBegin(MoveGestureDetector detector, MotionEvent e) {
        return true;
    }

    public void onMoveEnd(MoveGestureDetector detector, MotionEvent e) {
        if (this.garbageCan.isSelected()) {
            // The selected sticker is deleted, then the can is scaled back and unselected so the
            // next drag starts fresh.
            this.stickerView.deleteSelectedEntity();
            unhighlightGarbage();
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Masking with 255 drops the pointer index bits, leaving only the action code.
        switch (event.getAction() & 255) {
            case MotionEvent.ACTION_DOWN:
                EventBus.getInstance().post(new StickerTouchEvent(StickerTouchEvent.TouchAction.TOUCH_DOWN));
                this.garbageCan.setVisibility(VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.garbageCan.setVisibility(GONE);
                EventBus.getInstance().post(new StickerTouchEvent(StickerTouchEvent.TouchAction.TOUCH_UP));
                break;
        }
        // Returning false leaves the event for the MotionView's own handling.
        return false;
    }
}
