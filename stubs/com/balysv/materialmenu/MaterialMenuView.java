// Stand-in for material-menu's MaterialMenuView (com.balysv:material-menu, not served on Maven
// Central): the app only lays it out and clicks it; this draws the three-bar menu icon.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Three bars, 18dp wide and 6dp apart, centred in the view. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = 9 * density;
        for (int i = -1; i <= 1; i++) {
            float y = cy + i * 6 * density;
            canvas.drawLine(cx - half, y, cx + half, y, paint);
        }
    }
}
