package com.lorrera.app.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.analytics.MessagingEvent;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.media.MediaFile;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.VideoGroup;
import com.lorrera.app.motionviews.widget.MotionView;
import com.lorrera.app.sticker.StickerSelectActivity;
import com.lorrera.app.sticker.StickerTouchEvent;
import com.lorrera.app.utils.Analytics;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.views.MessageView;
import com.lorrera.app.views.BadgeView;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.StickerOverlayView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Plays back a recording before it is sent and lets the user edit its transcription and add a
 * link and stickers. Each recorded piece is one message; their uploads start when the screen
 * opens. Replies and profile messages send from this screen; other specs go on to recipient
 * selection.
 */
public class VideoPreviewActivity extends StatusBarActivity {

    public static final int STICKER_REQUEST_CODE = 100;

    private static final String VIDEO_FILE_EXTRA = "com.lorrera.app.video.VideoPreviewActivity.VideoFile";
    private static final String COVER_FILE_EXTRA = "com.lorrera.app.video.VideoPreviewActivity.CoverFile";
    private static final String PIECES_EXTRA = "com.lorrera.app.video.VideoPreviewActivity.Pieces";
    private static final String PIECE_COVERS_EXTRA = "com.lorrera.app.video.VideoPreviewActivity.PieceCovers";
    private static final String MEDIA_ID_EXTRA = "com.lorrera.app.video.VideoPreviewActivity.MediaId";
    private static final String START_MUTED_EXTRA = "com.lorrera.app.video.VideoPreviewActivity.StartMuted";
    private static final String CAPTIONS_FTUX_EXTRA = "com.lorrera.app.video.VideoPreviewActivity.CaptionsFtux";

    @BindView(R.id.captions_ftux_bubble) ViewGroup captionsFtuxBubble;
    @BindView(R.id.preview_surface_view) MessageView videoView;
    @BindView(R.id.video_preview_exit_button) ImageView exitButton;
    @BindView(R.id.toolbar) ViewGroup toolbar;
    @BindView(R.id.send_video_button) CustomFontTextView sendVideoButton;
    @BindView(R.id.root_view) ViewGroup rootView;
    @BindView(R.id.video_preview_actions_container) ViewGroup actionsContainer;
    @BindView(R.id.recipient_buttons_container) ViewGroup buttonContainer;
    @BindView(R.id.video_preview_recipient_name) CustomFontTextView recipientName;
    @BindView(R.id.video_preview_recipient_name_subtitle) CustomFontTextView recipientNameSubtitle;
    @BindView(R.id.video_preview_recipient_name_container) ViewGroup nameContainer;
    @BindView(R.id.group_info_wrapper) ViewGroup groupInfoWrapper;
    @BindView(R.id.transcription_badge) BadgeView transcriptionBadge;
    @BindView(R.id.edit_transcription_button) ViewGroup editTranscriptionButton;
    @BindView(R.id.add_link_image_view) ImageView addLinkImageView;
    @BindView(R.id.group_info) ViewGroup groupInfoView;
    @BindView(R.id.group_title) TextView groupTitleTextView;
    @BindView(R.id.recipients_list) TextView recipientsListTextView;
    @BindView(R.id.stickers_overlay_view) StickerOverlayView stickersOverlayView;
    @BindView(R.id.stickers_view) MotionView stickersView;
    @BindView(R.id.preview_your_video) TextView previewYourVideoTextView;
    @BindViews({R.id.piece_one, R.id.piece_two, R.id.piece_three, R.id.piece_four, R.id.piece_five, R.id.piece_six})
    List<ImageView> pieceViews;

    private MediaFile videoFile;
    private ArrayList<String> piecePaths;
    /**
     * One id per piece, in piece order. The first is the id the recording was transcribed under.
     */
    private ArrayList<String> mediaIds;
    private MediaRecipientSpec recipientSpec;
    private String linkUrl;
    private boolean sendInProgress;

    private CompositeSubscription subscriptions;

    /**
     * The caller gets RESULT_OK with the first piece's id under "KEY_MEDIA_ID" once a send starts
     * here.
     */
    public static void startForResult(@NonNull Activity activity, @NonNull MediaFile videoFile,
                                      @Nullable File coverFile, @NonNull List<File> pieces,
                                      @NonNull List<File> pieceCovers,
                                      @NonNull MediaRecipientSpec recipientSpec,
                                      @Nullable String mediaId, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, videoFile, coverFile, pieces, pieceCovers,
                recipientSpec, mediaId, false, false), requestCode);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * showCaptionsFtux points the user at the transcription editor (the recording FTUX).
     */
    public static void start(@NonNull Activity activity, @NonNull MediaFile videoFile,
                             @Nullable File coverFile, @NonNull List<File> pieces,
                             @NonNull List<File> pieceCovers,
                             @NonNull MediaRecipientSpec recipientSpec, @Nullable String mediaId,
                             boolean startMuted, boolean showCaptionsFtux) {
        activity.startActivity(buildIntent(activity, videoFile, coverFile, pieces, pieceCovers,
                recipientSpec, mediaId, startMuted, showCaptionsFtux));
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private static Intent buildIntent(@NonNull Activity activity, @NonNull MediaFile videoFile,
                                      @Nullable File coverFile, @NonNull List<File> pieces,
                                      @NonNull List<File> pieceCovers,
                                      @NonNull MediaRecipientSpec recipientSpec, @Nullable String mediaId,
                                      boolean startMuted, boolean showCaptionsFtux) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra(VIDEO_FILE_EXTRA, videoFile);
        if (coverFile != null) {
            intent.putExtra(COVER_FILE_EXTRA, coverFile.getAbsolutePath());
        }
        intent.putStringArrayListExtra(PIECES_EXTRA, pathsOf(pieces));
        intent.putStringArrayListExtra(PIECE_COVERS_EXTRA, pathsOf(pieceCovers));
        intent.putExtra("INTENT_VIDEO_RECIPIENTS", recipientSpec);
        intent.putExtra(MEDIA_ID_EXTRA, mediaId);
        intent.putExtra(START_MUTED_EXTRA, startMuted);
        intent.putExtra(CAPTIONS_FTUX_EXTRA, showCaptionsFtux);
        return intent;
    }

    private static ArrayList<String> pathsOf(@Nullable List<File> files) {
        ArrayList<String> paths = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.video_preview_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        subscriptions = new CompositeSubscription();

        Intent intent = getIntent();
        videoFile = (MediaFile) intent.getSerializableExtra(VIDEO_FILE_EXTRA);
        piecePaths = intent.getStringArrayListExtra(PIECES_EXTRA);
        List<String> pieceCoverPaths = intent.getStringArrayListExtra(PIECE_COVERS_EXTRA);
        recipientSpec = (MediaRecipientSpec) intent.getSerializableExtra("INTENT_VIDEO_RECIPIENTS");

        // The recording is played from its whole file; the pieces are what gets sent.
        videoView.setShouldRepeat(true);
        videoView.setStartMuted(intent.getBooleanExtra(START_MUTED_EXTRA, false));
        videoView.setNumberOfVideos(piecePaths.size());
        if (intent.hasExtra(COVER_FILE_EXTRA)) {
            videoView.setCoverImage(new File(intent.getStringExtra(COVER_FILE_EXTRA)));
        }
        videoView.startPlaying(videoFile.getPath());

        // Piece thumbnails are shown only when the recording was split into several pieces.
        for (int i = 0; i < pieceViews.size(); i++) {
            ImageView pieceView = pieceViews.get(i);
            if (piecePaths.size() > 1 && i < piecePaths.size()) {
                pieceView.setVisibility(View.VISIBLE);
                String thumbnail = i < pieceCoverPaths.size() ? pieceCoverPaths.get(i) : piecePaths.get(i);
                Glide.with(this).load(thumbnail).apply(new RequestOptions().centerCrop()).into(pieceView);
            } else {
                pieceView.setVisibility(View.GONE);
            }
        }

        boolean showCaptionsFtux = intent.getBooleanExtra(CAPTIONS_FTUX_EXTRA, false);
        captionsFtuxBubble.setVisibility(showCaptionsFtux ? View.VISIBLE : View.GONE);
        transcriptionBadge.anchorTo(showCaptionsFtux, editTranscriptionButton, 0, 0);

        mediaIds = new ArrayList<>();
        String mediaId = intent.getStringExtra(MEDIA_ID_EXTRA);
        for (int i = 0; i < piecePaths.size(); i++) {
            mediaIds.add(i == 0 && StringUtils.isNotEmpty(mediaId) ? mediaId : UUID.randomUUID().toString());
        }
        // Uploads start at once, so the transcription can be edited and the link is ready sooner.
        for (int i = 0; i < mediaIds.size(); i++) {
            MediaService.startUpload(this, mediaIds.get(i), null, MediaFile.create(piecePaths.get(i)), null, recipientSpec);
        }

        showRecipients();

        int defaultPadding = DisplayUtils.dpToPx(this, 10);
        // Keeps the buttons above a visible navigation bar.
        int paddingBottom = DisplayUtils.isNavigationBarVisible(this) ?
                DisplayUtils.getNavigationBarHeight(this) :
                defaultPadding;
        buttonContainer.setPadding(defaultPadding, defaultPadding, defaultPadding, paddingBottom);
    }

    private void showRecipients() {
        if (recipientSpec.getGroupIds().size() > 0) {
            Observable<VideoGroup> observable = ApiClients.getService()
                    .getGroup(recipientSpec.getGroupIds().get(0))
                    .cache()
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .observeOn(AndroidSchedulers.mainThread());
            subscriptions.add(observable.subscribe(new Observer<VideoGroup>() {
                @Override public void onNext(VideoGroup group) { showGroup(group); }
                @Override public void onCompleted() { }
                @Override public void onError(Throwable e) { }
            }));
        } else if (recipientSpec.getType() == MediaRecipientSpec.Type.MESSAGE) {
            if (recipientSpec.getDisplayName() != null) {
                recipientName.setText(recipientSpec.getDisplayName());
            }
            List<Employee> employees = new ArrayList<>();
            for (String employeeId : recipientSpec.getContactIds()) {
                Employee employee = HelpfulApplication.getEmployee(employeeId);
                if (employee != null) {
                    employees.add(employee);
                }
            }
            if (employees.isEmpty()) {
                recipientNameSubtitle.setText(R.string.tap_to_add_more_people);
                recipientNameSubtitle.setTextColor(ContextCompat.getColor(this, R.color.gray_medium));
            } else {
                recipientNameSubtitle.setText(StringUtils.summarizeEmployees(employees, 3));
            }
        } else if (recipientSpec.getType() == MediaRecipientSpec.Type.PROFILE_MESSAGE) {
            if (recipientSpec.getDisplayName() != null) {
                recipientName.setText(recipientSpec.getDisplayName());
                recipientNameSubtitle.setText(R.string.tap_to_add_more_people);
                recipientNameSubtitle.setTextColor(ContextCompat.getColor(this, R.color.gray_medium));
            }
        }

        // Both send directly from this screen, so the name row is shown and the button reads Send.
        if (sendsDirectly()) {
            nameContainer.setVisibility(View.VISIBLE);
            sendVideoButton.setText(getString(R.string.send));
        }
    }

    private boolean sendsDirectly() {
        return recipientSpec.isReply() || recipientSpec.getType() == MediaRecipientSpec.Type.PROFILE_MESSAGE;
    }

    /**
     * Lists at most five first names, then "+N" for the rest.
     */
    private void showGroup(VideoGroup group) {
        groupInfoWrapper.setVisibility(View.VISIBLE);
        groupInfoView.setVisibility(View.VISIBLE);
        groupTitleTextView.setText(StringUtils.isNotEmpty(group.name()) ? group.name() : getString(R.string.group));
        recipientsListTextView.setText(StringUtils.listFirstNames(group.getEmployees(), 5));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (StringUtils.isNotEmpty(linkUrl)) {
            addLinkImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_video_added_link));
        } else {
            addLinkImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_video_link));
        }
        subscriptions.add(EventBus.getInstance().getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber<BaseEvent>(this, "EventBus") {
                    @Override
                    public void onNext(BaseEvent event) {
                        super.onNext(event);
                        if (event instanceof StickerTouchEvent) {
                            onStickerEvent((StickerTouchEvent) event);
                        }
                    }
                }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pausePlayback(false);
        subscriptions.clear();
    }

    @OnClick(R.id.preview_surface_view)
    void onPreviewClicked() {
        if (videoView.isPaused()) {
            videoView.resumePlayback(true);
        } else {
            videoView.pausePlayback(true);
        }
    }

    @OnClick(R.id.video_preview_exit_button)
    void previewExitButtonPressed() {
        onBackPressed();
    }

    /**
     * Leaving discards the recording: the started uploads and the preview file are deleted.
     */
    @Override
    public void onBackPressed() {
        for (String mediaId : mediaIds) {
            MediaService.deleteByMediaId(this, mediaId);
        }
        videoFile.deleteTemporary(this);
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @OnClick(R.id.send_video_button)
    void onSendButtonClick() {
        if (sendInProgress) {
            return;
        }
        // The stickers go along as one transparent layer the size of the preview.
        ArrayList<String> stickerPaths = exportStickers();
        if (sendsDirectly()) {
            sendInProgress = true;
            showSendProgress();
            for (String mediaId : mediaIds) {
                MediaService.startSendMessageWithOptions(this, mediaId, recipientSpec, false, false, stickerPaths, linkUrl);
            }
            Analytics.sendMedia(this, mediaIds.get(0), MessagingEvent.MediaType.VIDEO,
                    MessagingEvent.MessageContext.PRIVATE_MESSAGE, recipientSpec,
                    recipientSpec.getGroupIds(), false, false, !stickerPaths.isEmpty());
            setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_MEDIA_ID", mediaIds.get(0)));
            finish();
        } else {
            VideoRecipientActivity.start(this, mediaIds, piecePaths, videoFile,
                    RecipientSelectionActivity.MessageType.VIDEO, null, stickerPaths, linkUrl);
        }
    }

    @OnClick(R.id.video_preview_recipient_name_subtitle)
    void recipientSubtitleClicked() {
        // Adding people is offered for replies without groups; the contact comes preselected.
        if (recipientSpec.isReply() && recipientSpec.getGroupIds().isEmpty()) {
            VideoRecipientActivity.start(this, mediaIds, piecePaths, videoFile,
                    RecipientSelectionActivity.MessageType.VIDEO,
                    recipientSpec.getContactIds().get(0), exportStickers(), linkUrl);
        }
    }

    private ArrayList<String> exportStickers() {
        ArrayList<String> stickerPaths = new ArrayList<>();
        if (stickersOverlayView.hasStickers()) {
            try {
                stickerPaths.add(stickersOverlayView.exportStickerPng(stickersView.getWidth(), stickersView.getHeight()));
            } catch (IOException e) {
                Logger.warn("Failed to export stickers", e);
            }
        }
        return stickerPaths;
    }

    @OnClick(R.id.group_info_wrapper)
    void onClickFullMemberList() {
        if (recipientSpec.getGroupIds().size() > 0) {
            GroupMembersActivity.start(this, recipientSpec.getGroupIds().get(0));
        }
    }

    @OnClick(R.id.edit_transcription_button)
    void onEditTranscriptionClicked() {
        captionsFtuxBubble.setVisibility(View.GONE);
        transcriptionBadge.hide();
        EditTranscriptionActivity.start(this, mediaIds.get(0));
    }

    @OnClick(R.id.add_link_button)
    void addLinkButtonPressed() {
        AddLinkActivity.launchForResult(this, linkUrl);
    }

    @OnClick(R.id.add_sticker_button)
    void addStickerButtonPressed() {
        StickerSelectActivity.start(this, STICKER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == STICKER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                stickersView.addStickerFrom(data.getStringExtra(StickerSelectActivity.EXTRA_STICKER_ID));
            }
        } else if (requestCode == AddLinkActivity.ADD_LINK_REQUEST_CODE && data != null) {
            String url = data.getStringExtra("link_url");
            if (url != null && url.length() > 0) {
                linkUrl = url;
            }
        }
    }

    @Override
    protected boolean shouldAnimateTransition() {
        return false;
    }

    /**
     * Stickers are dragged over a clear screen: the controls hide on touch down and come back on
     * touch up.
     */
    private void onStickerEvent(StickerTouchEvent event) {
        int visibility = event.getTouchAction() == StickerTouchEvent.TouchAction.TOUCH_DOWN ? View.INVISIBLE : View.VISIBLE;
        toolbar.setVisibility(visibility);
        buttonContainer.setVisibility(visibility);
        actionsContainer.setVisibility(visibility);
    }
}
