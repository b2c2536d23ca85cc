package com.lorrera.app.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.analytics.MessagingEvent;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.camerakit.utils.MediaFiles;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.VideoGroup;
import com.lorrera.app.utils.Analytics;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.AddLinkActivity;
import com.lorrera.app.video.GroupMembersActivity;
import com.lorrera.app.video.MediaService;
import com.lorrera.app.video.VideoRecipientActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Composes a text message: the text on a background colour that a tap on the background changes,
 * with an optional link. The text is sent as a picture of the card, with the text itself as its
 * transcript. Replies and profile messages send from this screen; other specs go on to recipient
 * selection.
 */
public class TextMessageActivity extends StatusBarActivity {

    private static final int MAX_CHARACTERS = 300;

    private static final int[] BACKGROUND_COLORS = {
            R.color.helpful_theme,
            R.color.blueberry,
            R.color.light_blueberry,
            R.color.dark_kiwi,
            R.color.kiwi,
            R.color.light_kiwi,
            R.color.light_peach,
            R.color.peach,
            R.color.dark_peach,
            R.color.dark_fuji,
            R.color.fuji,
            R.color.light_fuji,
            R.color.light_plum,
            R.color.plum,
            R.color.dark_plum};

    @BindView(R.id.text) AppCompatEditText editText;
    @BindView(R.id.back_button) ImageView backButton;
    @BindView(R.id.add_link_image_view) ImageView addLinkImageView;
    @BindView(R.id.add_link_caption) TextView addLinkCaption;
    @BindView(R.id.send_button) TextView sendButton;
    @BindView(R.id.text_parent) FrameLayout textContainer;
    @BindView(R.id.character_count_text_view) TextView characterCountTextView;
    @BindView(R.id.group_info) ViewGroup groupInfoView;
    @BindView(R.id.group_title) TextView groupTitleTextView;
    @BindView(R.id.recipients_list) TextView recipientsListTextView;
    @BindViews({R.id.root, R.id.text, R.id.text_parent}) List<View> viewsThatChangeWithBgColor;

    private MediaRecipientSpec recipientSpec;
    private String linkUrl;
    private int backgroundColorIndex;
    private boolean sendInProgress;

    private CompositeSubscription subscriptions;

    public static void start(@NonNull Activity activity, @NonNull MediaRecipientSpec recipientSpec) {
        Intent intent = new Intent(activity, TextMessageActivity.class);
        intent.putExtra("INTENT_VIDEO_RECIPIENTS", recipientSpec);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.text_message_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();

        recipientSpec = (MediaRecipientSpec) getIntent().getSerializableExtra("INTENT_VIDEO_RECIPIENTS");
        if (recipientSpec.getGroupIds().size() > 0) {
            subscriptions.add(ApiClients.getService()
                    .getGroup(recipientSpec.getGroupIds().get(0))
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<VideoGroup>() {
                        @Override public void onNext(VideoGroup group) { showGroup(group); }
                        @Override public void onCompleted() { }
                        @Override public void onError(Throwable e) { }
                    }));
        }
        if (sendsDirectly()) {
            sendButton.setText(getString(R.string.send));
        }

        applyBackgroundColor();
        afterTextChanged(editText.getText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    private boolean sendsDirectly() {
        return recipientSpec.isReply() || recipientSpec.getType() == MediaRecipientSpec.Type.PROFILE_MESSAGE;
    }

    /**
     * Lists at most five first names, then "+N" for the rest.
     */
    private void showGroup(VideoGroup group) {
        groupInfoView.setVisibility(View.VISIBLE);
        groupTitleTextView.setText(StringUtils.isNotEmpty(group.name()) ? group.name() : getString(R.string.group));
        recipientsListTextView.setText(StringUtils.listFirstNames(group.getEmployees(), 5));
    }

    /**
     * The counter shows the characters left and can go negative; send needs some text within the
     * limit.
     */
    @OnTextChanged(value = R.id.text, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable editable) {
        int length = editable.length();
        characterCountTextView.setText(Integer.toString(MAX_CHARACTERS - length));
        sendButton.setEnabled(StringUtils.isNotBlank(editable.toString()) && length <= MAX_CHARACTERS);
    }

    /**
     * A tap on the background moves to the next colour, wrapping around after the last.
     */
    boolean onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            backgroundColorIndex = (backgroundColorIndex + 1) % BACKGROUND_COLORS.length;
            applyBackgroundColor();
        }
        return true;
    }

    private void applyBackgroundColor() {
        int color = ContextCompat.getColor(this, BACKGROUND_COLORS[backgroundColorIndex]);
        for (View view : viewsThatChangeWithBgColor) {
            view.setBackgroundColor(color);
        }
    }

    @OnClick(R.id.add_link_button)
    void addLinkButton() {
        AddLinkActivity.launchForResult(this, linkUrl);
    }

    @OnClick(R.id.group_info)
    void onClickFullMemberList() {
        if (recipientSpec.getGroupIds().size() > 0) {
            GroupMembersActivity.start(this, recipientSpec.getGroupIds().get(0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AddLinkActivity.ADD_LINK_REQUEST_CODE && data != null) {
            String url = data.getStringExtra("link_url");
            if (url != null && url.length() > 0) {
                linkUrl = url;
                addLinkCaption.setText(linkUrl);
                addLinkImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_video_added_link));
            }
        }
    }

    @OnClick(R.id.send_button)
    void onSendClicked() {
        String text = editText.getText().toString();
        if (sendInProgress || StringUtils.isNullOrBlank(text) || text.length() > MAX_CHARACTERS) {
            return;
        }
        File card;
        try {
            card = renderCard();
        } catch (IOException e) {
            Logger.warn("Failed to render the text message", e);
            return;
        }
        MediaFile cardFile = MediaFile.createTemporary(card.getPath());
        if (sendsDirectly()) {
            sendInProgress = true;
            showSendProgress();
            String mediaId = UUID.randomUUID().toString();
            MediaService.startUploadWithTranscript(this, mediaId, null, cardFile, text, linkUrl, recipientSpec);
            MediaService.startSendMessage(this, mediaId, recipientSpec, false);
            Analytics.sendMedia(this, mediaId, MessagingEvent.MediaType.PICTURE,
                    MessagingEvent.MessageContext.PRIVATE_MESSAGE, recipientSpec,
                    recipientSpec.getGroupIds(), false, false, false);
            setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_MEDIA_ID", mediaId));
            finish();
        } else {
            VideoRecipientActivity.startWithText(this, null, cardFile, text, linkUrl);
        }
    }

    /**
     * Draws the text card, without the cursor, into a new JPEG in the media directory.
     */
    private File renderCard() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(textContainer.getWidth(), textContainer.getHeight(), Bitmap.Config.ARGB_8888);
        editText.setCursorVisible(false);
        textContainer.draw(new Canvas(bitmap));
        editText.setCursorVisible(true);
        File file = MediaFiles.createMediaFile(this, MediaFiles.MediaType2.IMAGE);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected boolean shouldAnimateTransition() {
        return false;
    }
}
