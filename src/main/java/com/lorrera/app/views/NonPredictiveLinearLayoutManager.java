/*
 * A LinearLayoutManager that reports no support for predictive item animations, so RecyclerView
 * skips its predictive pre-layout for them; each constructor passes straight to the matching
 * LinearLayoutManager one.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class NonPredictiveLinearLayoutManager extends LinearLayoutManager {
    public NonPredictiveLinearLayoutManager(Context context) {
        super(context);
    }

    public NonPredictiveLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NonPredictiveLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
