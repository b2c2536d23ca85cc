/*
 * Puts the toast container on screen in two windows. attachOverlay adds an empty, non-touchable
 * overlay window of TYPE_TOAST. Once that attaches, its window token is used to add a
 * TYPE_APPLICATION_PANEL window holding a new SwipeToastView, and once that view attaches it is
 * handed to the ToastManager through onContainerAvailable. setManager must be called before
 * attachOverlay, since the manager is used in that callback. removeViews removes both windows and
 * nulls their fields, which the attach callbacks check.
 */
package com.lorrera.app.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lorrera.app.R;

class ToastWindowHost {
    private FrameLayout overlay;
    private SwipeToastView toastView;
    private ToastManager manager;
    private WindowManager windowManager;

    ToastWindowHost setManager(@NonNull ToastManager manager) {
        this.manager = manager;
        return this;
    }

    ToastWindowHost attachOverlay(@NonNull final Context context) {
        overlay = new FrameLayout(context);
        // Waits for attachment because the window token needed to parent the panel window exists
        // only once the overlay is in a window.
        overlay.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                // Removed before it attached: the host was cleared.
                if (overlay == null) return;
                IBinder windowToken = v.getWindowToken();
                attachToastView(context, windowToken);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        WindowManager.LayoutParams toastParams = new WindowManager.LayoutParams();
        toastParams.format = PixelFormat.TRANSLUCENT;
        toastParams.gravity = android.support.v4.view.GravityCompat.getAbsoluteGravity(
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0);
        toastParams.windowAnimations = -1;
        toastParams.layoutAnimationParameters = null;
        // FLAG_NOT_TOUCHABLE lets touches pass through the overlay to whatever lies below; the
        // overlay holds no content and serves to provide the token.
        toastParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        toastParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        getWindowManager(context).addView(overlay, toastParams);
        return this;
    }

    private void attachToastView(@NonNull Context context, IBinder windowToken) {
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        windowParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = android.support.v4.view.GravityCompat.getAbsoluteGravity(
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0);
        // Unlike the overlay, this window stays touchable so swipes and flings reach the
        // SwipeToastView; FLAG_NOT_TOUCH_MODAL sends touches outside its bounds to the windows
        // behind.
        windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A panel window is attached to the parent window named by token, here the overlay's.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        windowParams.token = windowToken;
        // Wrapped in the app theme because it is built from the context given to attachOverlay,
        // which ToastManager passes as the application context.
        toastView = new SwipeToastView(new ContextThemeWrapper(context, R.style.AppTheme));
        toastView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                // removeViews may run between adding and attaching; this check keeps a removed
                // view from being handed to the manager.
                if (toastView == null) return;
                manager.onContainerAvailable(toastView);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        getWindowManager(context).addView(toastView, windowParams);
    }

    private WindowManager getWindowManager(@NonNull Context context) {
        // Cached from the first context seen; later calls reuse it whatever context they pass.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Each field is nulled after removal, so a second call does nothing and pending attach
     * callbacks stop early.
     */
    public void removeViews() {
        if (overlay != null) {
            getWindowManager(overlay.getContext()).removeView(overlay);
            overlay = null;
        }
        if (toastView != null) {
            getWindowManager(toastView.getContext()).removeView(toastView);
            toastView = null;
        }
    }
}
