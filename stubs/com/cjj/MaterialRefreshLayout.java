// Stand-in for materialrefeshlayout's MaterialRefreshLayout (com.cjj.materialrefeshlayout, not
// served on Maven Central): only the members this app calls, on the support SwipeRefreshLayout.
package com.cjj;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class MaterialRefreshLayout extends SwipeRefreshLayout {

    private MaterialRefreshListener refreshListener;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterialRefreshListener(final MaterialRefreshListener listener) {
        refreshListener = listener;
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(MaterialRefreshLayout.this);
            }
        });
    }

    /** Hides the refresh spinner and tells the listener. */
    public void finishRefresh() {
        setRefreshing(false);
        if (refreshListener != null) {
            refreshListener.onfinish();
        }
    }
}
