package com.lorrera.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.utils.DisplayUtils;

/**
 * Activity that manages the system bars: a status bar background view tagged "status_background"
 * that is hidden while a camera or fullscreen content covers the screen, and content drawn under
 * the navigation bar.
 */
public abstract class StatusBarActivity extends BaseActivity {

    private static final String STATUS_BACKGROUND_TAG = "status_background";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAnimateTransition()) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        if (drawsUnderNavigationBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (hasStatusBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The system bar turns transparent and this view, in the theme's colorPrimaryDark,
            // fills the strip behind it.
            TypedValue statusColor = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimaryDark, statusColor, true);
            View statusBackground = new View(this);
            statusBackground.setTag(STATUS_BACKGROUND_TAG);
            statusBackground.setBackgroundColor(statusColor.data);
            ((ViewGroup) getWindow().getDecorView()).addView(statusBackground, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(this), Gravity.TOP));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The strip is as tall as the status bar the window really has (none on a host without one).
        View statusBackground = getWindow().getDecorView().findViewWithTag(STATUS_BACKGROUND_TAG);
        WindowInsets insets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getWindow().getDecorView().getRootWindowInsets() : null;
        if (statusBackground != null && insets != null) {
            statusBackground.getLayoutParams().height = insets.getSystemWindowInsetTop();
            statusBackground.requestLayout();
        }
    }

    /**
     * Whether the content is laid out under the navigation bar, so views at the bottom leave room
     * for it (CameraHelper, SlideUpLayout). True unless a subclass says otherwise.
     */
    public boolean drawsUnderNavigationBar() {
        return true;
    }

    /**
     * Whether the status bar shows the "status_background" view, which enterFullscreen hides.
     */
    protected boolean hasStatusBackground() {
        return true;
    }

    /**
     * Whether enterFullscreen also hides the status bar itself.
     */
    protected boolean supportsFullscreen() {
        return false;
    }

    /**
     * Whether opening this activity fades it in.
     */
    protected boolean shouldAnimateTransition() {
        return true;
    }

    /**
     * Uncovers the screen for a camera or fullscreen content: hides the status bar background and,
     * where supported, the status bar.
     */
    protected void enterFullscreen() {
        if (supportsFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View statusBar = getWindow().getDecorView().findViewWithTag(STATUS_BACKGROUND_TAG);
        if (statusBar != null) {
            statusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes enterFullscreen.
     */
    protected void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View statusBar = getWindow().getDecorView().findViewWithTag(STATUS_BACKGROUND_TAG);
        if (statusBar != null) {
            statusBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recipient of media captured here when the subclass has none: UNSPECIFIED.
     */
    protected MediaRecipientSpec getMediaRecipient() {
        return MediaRecipientSpec.UNSPECIFIED;
    }

    /**
     * Same as getMediaRecipient, under the name ThreadActivity overrides.
     */
    protected MediaRecipientSpec getRecipientSpec() {
        return MediaRecipientSpec.UNSPECIFIED;
    }

    /**
     * Same as getMediaRecipient, under the name AudioPictureActivity overrides.
     */
    protected MediaRecipientSpec getRecipients() {
        return MediaRecipientSpec.UNSPECIFIED;
    }

    protected void showProgress() {
        showLoadingOverlay();
    }

    protected void hideProgress() {
        hideLoadingOverlay();
    }

    /**
     * Shows progress while a send starts.
     */
    protected void showSendProgress() {
        showProgress();
    }

    /**
     * Called by subclasses on resume to refresh what they show. Nothing to refresh here.
     */
    protected void refreshContent() {
    }
}
