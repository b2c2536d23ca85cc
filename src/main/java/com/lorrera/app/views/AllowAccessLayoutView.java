/*
 * Layout showing an access prompt that forwards its button click and its own show and hide changes
 * to one optional AccessListener. ButterKnife binds the button click after inflation, and every
 * callback is skipped while no listener is set.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;

public class AllowAccessLayoutView extends LinearLayout {

    private AccessListener delegate;

    public AllowAccessLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ButterKnife.bind(this, inflate(getContext(), R.layout.allow_access_layout, this));
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // onVisibilityChanged also fires when an ancestor changes visibility. The identity check
        // limits callbacks to changes of this view itself, and GONE and INVISIBLE both count as
        // hidden.
        if (changedView == this && delegate != null) {
            switch (visibility) {
                case View.VISIBLE:
                    delegate.onAccessShown();
                    break;

                case View.GONE:
                case View.INVISIBLE:
                    delegate.onAccessHidden();
                    break;
            }
        }
    }

    public void setDelegate(@Nullable AccessListener delegate) {
        this.delegate = delegate;
    }

    @OnClick(R.id.access_button)
    void onAccessButtonClick(View view) {
        if (delegate != null) {
            delegate.onAccessClicked(view);
        }
    }

    public interface AccessListener {
        void onAccessClicked(View view);
        void onAccessShown();
        void onAccessHidden();
    }
}
