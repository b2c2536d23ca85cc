/*
 * Connects a ZoomedViewLayout's view fields and click handlers to views found under source, and
 * later disconnects them. The constructor looks up each required id, writes the views into
 * target's fields, and attaches click listeners that forward to target's handler methods. The
 * string given with each lookup names the field or method to report if that id is absent. The
 * constructor keeps its own references to every view that gets a listener, so unbind can detach
 * those listeners after target's fields are cleared. unbind may succeed only once per binding.
 */
package com.lorrera.app.thread;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.video.views.MessageView;
import com.lorrera.app.views.ShareShelfView;
import com.lorrera.app.views.SpeedButton;

public class ZoomedViewLayout_ViewBinding<T extends ZoomedViewLayout> implements Unbinder {
    /**
     * Set to null by unbind; a null value is how a second unbind is detected.
     */
    protected T target;
    /**
     * Each of these five view fields exists only so unbind can remove the click listener set on
     * that view, since target does not hold the four button views as single fields.
     */
    private View shareMenuBackgroundView;
    private View likeButtonView;
    private View replyButtonView;
    private View closeButtonView;
    private View shareButtonView;

    @UiThread
    public ZoomedViewLayout_ViewBinding(final T target, View source) {
        this.target = target;

        // Reused for each view that needs both a field and a listener.
        View view;
        target.buttonsContainer = Utils.findRequiredView(source, R.id.buttons_container, "field 'buttonsContainer'");
        target.messageView = Utils.findRequiredViewAsType(source, R.id.message_view, "field 'messageView'", MessageView.class);
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", TextureView.class);
        target.speedButton = Utils.findRequiredViewAsType(source, R.id.speed_button, "field 'speedButton'", SpeedButton.class);
        target.videoTitle = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'videoTitle'", TextView.class);
        // This view is both exposed on target and given a click handler, so it is stored twice.
        view = Utils.findRequiredView(source, R.id.full_screen_share_menu_background, "field 'shareMenuBackground'");
        target.shareMenuBackground = view;
        shareMenuBackgroundView = view;
        // ButterKnife's debouncing listener keeps rapid repeated taps from all reaching the
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickedShareMenuBackground();
            }
        });
        target.shareMenu = Utils.findRequiredViewAsType(source, R.id.share_menu, "field 'shareMenu'", ShareShelfView.class);
        // The like button's click is routed to clickedReactButton.
        view = Utils.findRequiredView(source, R.id.like_button, "method 'clickedReactButton'");
        likeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickedReactButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.reply_button, "method 'clickedReplyButton'");
        replyButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickedReplyButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.close_button, "method 'closeClicked'");
        closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.share_button, "method 'clickedShareButton'");
        shareButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickedShareButton();
            }
        });
        // The same ids are looked up again to build the lists. The close button appears here and
        // in the autohide list, so one view can belong to both groups.
        target.fullscreenVisibleViews = Utils.listOf(Utils.findRequiredView(source, R.id.close_button, "field 'fullscreenVisibleViews'"),
                Utils.findRequiredView(source, R.id.reply_button, "field 'fullscreenVisibleViews'"),
                Utils.findRequiredView(source, R.id.like_button, "field 'fullscreenVisibleViews'"),
                Utils.findRequiredView(source, R.id.share_button, "field 'fullscreenVisibleViews'"));
        target.fullscreenAutohideViews = Utils.listOf(Utils.findRequiredView(source, R.id.top_fade_black, "field 'fullscreenAutohideViews'"),
                Utils.findRequiredView(source, R.id.bottom_fade_black, "field 'fullscreenAutohideViews'"),
                Utils.findRequiredView(source, R.id.close_button, "field 'fullscreenAutohideViews'"),
                Utils.findRequiredView(source, R.id.video_title, "field 'fullscreenAutohideViews'"),
                Utils.findRequiredView(source, R.id.speed_button, "field 'fullscreenAutohideViews'"),
                Utils.findRequiredView(source, R.id.share_group, "field 'fullscreenAutohideViews'"));
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) {
            // A second call, or a call after the constructor failed to complete, ends here.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.buttonsContainer = null;
            target.messageView = null;
            target.textureView = null;
            target.speedButton = null;
            target.videoTitle = null;
            target.shareMenuBackground = null;
            target.shareMenu = null;
            target.fullscreenVisibleViews = null;
            target.fullscreenAutohideViews = null;
            // Clearing each listener drops the anonymous class that still references target.
            shareMenuBackgroundView.setOnClickListener(null);
            shareMenuBackgroundView = null;
            likeButtonView.setOnClickListener(null);
            likeButtonView = null;
            replyButtonView.setOnClickListener(null);
            replyButtonView = null;
            closeButtonView.setOnClickListener(null);
            closeButtonView = null;
            shareButtonView.setOnClickListener(null);
            shareButtonView = null;
            this.target = null;
        }
    }
}
