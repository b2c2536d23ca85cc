package com.lorrera.app;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

/**
 * Base of the app's activities. A subclass that returns a layout from getLayoutResource gets it
 * set as content and bound by ButterKnife in onCreate; onDataReady then runs, still inside
 * onCreate. It also holds the loading overlay that blocks the screen while work is in progress.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * True while the loading overlay is shown.
     */
    protected boolean overlayShown;

    private View loadingOverlay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 means the subclass sets and binds its content itself.
        int layoutResource = getLayoutResource();
        if (layoutResource != 0) {
            setContentView(layoutResource);
            ButterKnife.bind(this);
            onContentBound();
        }
        onDataReady();
    }

    /**
     * The content layout, or 0 when the subclass sets its content itself.
     */
    @LayoutRes
    protected int getLayoutResource() {
        return 0;
    }

    /**
     * Called once the layout from getLayoutResource is set and bound. Does nothing here.
     */
    protected void onContentBound() {
    }

    /**
     * Called at the end of onCreate, after the content is bound; creates what the subclass needs
     * before its first onResume. Does nothing here.
     */
    protected void onDataReady() {
    }

    /**
     * Covers the content with a spinner that takes every touch, until hideLoadingOverlay.
     */
    public void showLoadingOverlay() {
        if (loadingOverlay == null) {
            FrameLayout overlay = new FrameLayout(this);
            overlay.setBackgroundColor(ContextCompat.getColor(this, R.color.helpful_black_alpha30));
            overlay.setClickable(true);
            overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            loadingOverlay = overlay;
        }
        if (loadingOverlay.getParent() == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.addView(loadingOverlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlayShown = true;
    }

    public void hideLoadingOverlay() {
        if (loadingOverlay != null && loadingOverlay.getParent() != null) {
            ((ViewGroup) loadingOverlay.getParent()).removeView(loadingOverlay);
        }
        overlayShown = false;
    }
}
