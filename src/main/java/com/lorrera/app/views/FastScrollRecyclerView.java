package com.lorrera.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorrera.app.utils.DimensionUtils;

/**
 * RecyclerView with a draggable scroll thumb (FastScroller). While the thumb is dragged the list
 * jumps to the matching item and the popup shows that item's section name, which the adapter
 * gives through SectionedAdapter.
 */
public class FastScrollRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {

    /**
     * Implemented by adapters whose items have a section name (e.g. an initial letter).
     */
    public interface SectionedAdapter {
        @NonNull
        String getSectionName(int position);
    }

    private FastScroller scroller;

    private int downX;
    private int downY;
    private int lastY;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new FastScroller(context, this, attrs);
        addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
        return handleTouchEvent(ev);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent ev) {
        handleTouchEvent(ev);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Hands the event to the scroller with the down point and the latest y; true while the thumb
     * is being dragged, so the list itself does not scroll under the finger.
     */
    private boolean handleTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = y;
                break;
        }
        scroller.handleTouchEvent(ev, downX, downY, lastY, null);
        return scroller.isDragging();
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        updateThumbPosition();
        scroller.draw(c);
    }

    /**
     * Places the thumb at the scrolled fraction of the list, on the end edge (start edge under
     * RTL). With nothing to scroll the thumb is hidden.
     */
    private void updateThumbPosition() {
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (getAdapter() == null || getAdapter().getItemCount() == 0 || range <= 0) {
            scroller.setThumbPosition(-1, -1);
            return;
        }
        float fraction = Math.min(1f, computeVerticalScrollOffset() / (float) range);
        int y = (int) (fraction * (getHeight() - scroller.getThumbWidth()));
        int x = DimensionUtils.isRtl(getResources()) ? 0 : getWidth() - scroller.getBarWidth();
        scroller.setThumbPosition(x, y);
    }

    /**
     * Scrolls to the item at the given fraction (0..1) of the list and returns its section name,
     * or "" when the adapter has none.
     */
    public String getSectionName(float touchFraction) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return "";
        }
        int position = Math.min(adapter.getItemCount() - 1, (int) (touchFraction * adapter.getItemCount()));
        stopScroll();
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        if (adapter instanceof SectionedAdapter) {
            return ((SectionedAdapter) adapter).getSectionName(position);
        }
        return "";
    }
}
