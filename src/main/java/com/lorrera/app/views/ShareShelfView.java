/*
 * Row of share actions for a message that a delegate supplies. Each click does nothing without a
 * message. Otherwise it hides the shelf and calls the delegate's onHide, then either copies a link
 * to the clipboard, posts the message on the event bus, or opens the system share chooser. Clicks
 * are bound in onFinishInflate, so they are wired only when the view is inflated from XML.
 */
package com.lorrera.app.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.MediaUpdatedEvent;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.Analytics;

public class ShareShelfView extends LinearLayout {

    /**
     * getMessage may return null, and the actions then do nothing; onHide is called after the
     * shelf has set itself GONE.
     */
    public interface ShareShelfDelegate{
        Message getMessage();
        void onHide();
    }

    private ShareShelfDelegate delegate;

    public ShareShelfView(@NonNull Context context) {
        this(context, null);
    }

    public ShareShelfView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareShelfView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(ShareShelfDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Asks the delegate on every call, so each action sees the delegate's current message; with no
     * delegate it returns null.
     */
    private Message getMessage() {
        return delegate != null ? delegate.getMessage() : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @OnClick(R.id.share_copy_link)
    void copyLink() {
        if (getMessage() != null) {
            // The link is built from the message id alone, in the same form as the dialog's copy
            // link.
            String url = String.format("https://links.example/%s", getMessage().getId());
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(url, url);
            clipboard.setPrimaryClip(clip);
            setVisibility(GONE);
            if(delegate!=null){
                delegate.onHide();
            }
            ToastModel.newBuilder().setText("Copied link!").build().show(getContext());
        }
    }

    @OnClick(R.id.share_on_helpful)
    void forwardMessage() {
        if (getMessage() != null) {
            setVisibility(GONE);
            if(delegate!=null){
                delegate.onHide();
            }
            EventBus.getInstance().post(new MediaUpdatedEvent(getMessage()));
        }
    }

    @OnClick(R.id.share_more)
    void onShareMoreClicked() {
        if (getMessage() != null) {
            setVisibility(GONE);
            if(delegate!=null){
                delegate.onHide();
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            String mediaType = getContext().getString(getMessage().isVideo() ? R.string.video : R.string.image);
            // share_prompt takes two arguments: the media word (video for videos, image otherwise)
            // and the message's shareLink().
            intent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.share_prompt, mediaType, getMessage().shareLink()));
            intent.setType("text/plain");
            // The chooser offers every app that accepts plain text; the analytics event is
            // recorded after the chooser starts.
            getContext().startActivity(Intent.createChooser(intent, "Share Message"));
            Analytics.shareMedia(getContext(), getMessage());
        }
    }
}
