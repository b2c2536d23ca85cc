/*
 * Dialog with share actions for one message. onCreate names the media in the labels (photo for
 * images, message for text, video otherwise) and hides the download action for text. Copy link
 * puts a link built from the message id on the clipboard and shows a toast. The other actions post
 * an event carrying the message or its id on the bus. Each action then dismisses the dialog, and
 * copy link does so only when a message is set.
 */
package com.lorrera.app.views;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.MediaUpdatedEvent;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.video.notices.LinkNotice;
import com.lorrera.app.video.events.QueryEvent;

public class ShareMenuDialog extends Dialog {

    @BindView(R.id.copy_link)
    CustomFontTextView copyLink;

    @BindView(R.id.download_media)
    CustomFontTextView downloadMedia;

    private Message message;

    /**
     * message must be non-null before the dialog is shown, since onCreate reads it.
     */
    public ShareMenuDialog(Context context, Message message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mediaType = "video";
        if (message.isImage()) {
            mediaType = "photo";
        } else if (message.isText()) {
            mediaType = "message";
        }

        // The title feature must be requested before setContentView, and bind must come after it
        // so that the bound views exist.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_menu_dialog);
        ButterKnife.bind(this);

        copyLink.setText("Copy link to " + mediaType);
        downloadMedia.setText("Download " + mediaType);
        if (message.isText()) {
            downloadMedia.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.share_on_helpful)
    void forwardMedia() {
        EventBus.getInstance().post(new MediaUpdatedEvent(message));
        dismiss();
    }

    @OnClick(R.id.download_media)
    void downloadMedia() {
        EventBus.getInstance().post(new QueryEvent(message.getId()));
        dismiss();
    }

    @OnClick(R.id.copy_link)
    void copyMediaLinkToClipboard() {
        if (message != null) {
            String url = String.format("https://links.example/%s", message.getId());
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The link serves as both the clip label and its text.
            ClipData clip = ClipData.newPlainText(url, url);
            clipboard.setPrimaryClip(clip);
            ToastModel.newBuilder().setText("Copied link!").build().show(getContext());
            dismiss();
        }
    }

    @OnClick(R.id.view_detail)
    void viewThreadDetails() {
        EventBus.getInstance().post(new LinkNotice(message.getId()));
        dismiss();
    }
}
