package com.lorrera.app.mainpage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrera.app.bus.EventBus;
import com.lorrera.app.mainpage.events.PageSelectedEvent;

/**
 * The main page's bottom navigation. Its children are the items, in page order: a tap on item n,
 * or setActiveItem(n), marks it selected and posts PageSelectedEvent(n), on which MainActivity
 * shows page n. Child 0 (Home) also anchors the unwatched badge.
 */
public class BottomNavLayout extends LinearLayout {

    public BottomNavLayout(Context context) {
        this(context, null);
    }

    public BottomNavLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setActiveItem(position);
                }
            });
        }
        // The first page is shown on start, without an event.
        markSelected(0);
    }

    public void setActiveItem(int position) {
        markSelected(position);
        EventBus.getInstance().post(new PageSelectedEvent(position));
    }

    private void markSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
