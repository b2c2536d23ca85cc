/*
 * Draws its children, then covers them with a mask bitmap filled with backgroundColor except for a
 * transparent rounded hole, so the children show only through the hole. The mask is built once, at
 * the first draw, from that canvas size less 8px, and is drawn 4px in from the top left.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundedLayout extends RelativeLayout {

    /**
     * Used only for the mask. The override below stores it without passing it on, so a change has
     * no effect once the mask exists.
     */
    private int backgroundColor = -1; // Color.WHITE
    private Bitmap cachedBitmap;
    private Paint paint;

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public RoundedLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A ViewGroup skips its own draw() when willNotDraw is set, so clearing the flag is what
        // lets the overridden draw() run.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (cachedBitmap == null) {
            cachedBitmap = createRoundedMask(canvas.getWidth()-8, canvas.getHeight()-8);
        }

        canvas.drawBitmap(cachedBitmap, 4, 4, paint);
    }

    private Bitmap createRoundedMask(int width, int height) {
        final Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas tmpCanvas = new Canvas(bm);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // fill all with background color
        paint.setColor(backgroundColor);
        tmpCanvas.drawRect(0, 0, width, height, paint);
        // erase the rounded rectangle to make it transparent
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The corner radius is half the mask width; for a 100x100 mask that is 50, which makes the
        // hole a circle.
        final int radius = tmpCanvas.getWidth() / 2;  // half of the mask width
        final RectF hole = new RectF(0, 0, width, height);
        tmpCanvas.drawRoundRect(hole, radius, radius, paint);
        return bm;
    }
}
