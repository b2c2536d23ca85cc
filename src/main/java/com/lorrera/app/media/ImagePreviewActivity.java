/*
 * Previews a photo before it is sent, lets the user add stickers and a link, and then either sends
 * it directly or passes it on to recipient selection. onCreate reads the media file and recipient
 * spec from the intent, copies content URIs into a downsampled local JPEG, loads the image with
 * Glide and fills the recipient header. Click handlers burn stickers into the file before it
 * leaves this screen, and onActivityResult collects sticker and link results. onResume subscribes
 * to an event feed that hides the controls while a sticker is touched, and onPause clears that
 * subscription.
 */
package com.lorrera.app.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crash.reporting.CrashReporter;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.analytics.MessagingEvent;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.camerakit.utils.MediaFiles;
import com.lorrera.app.camerakit.util.StickerTooltips;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.VideoGroup;
import com.lorrera.app.motionviews.widget.MotionView;
import com.lorrera.app.sticker.StickerSelectActivity;
import com.lorrera.app.sticker.StickerTouchEvent;
import com.lorrera.app.utils.Analytics;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.FileUtils2;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.AddLinkActivity;
import com.lorrera.app.video.GroupMembersActivity;
import com.lorrera.app.video.MediaService;
import com.lorrera.app.video.RecipientSelectionActivity;
import com.lorrera.app.video.VideoRecipientActivity;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.StickerOverlayView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class ImagePreviewActivity extends StatusBarActivity {

    /**
     * Holds a serializable MediaFile. Both start methods also store the recipient spec under
     * "INTENT_VIDEO_RECIPIENTS", which onCreate reads back.
     */
    public static final String FILE_EXTRA = "com.lorrera.app.media.ImagePreviewActivity.File";
    /**
     * Marks the sticker picker's result in onActivityResult. A result with any other code that
     * carries a "link_url" extra is treated as a link result.
     */
    public static final int STICKER_REQUEST_CODE = 100;

    @BindView(R.id.image_preview) ImageView imagePreview;
    @BindView(R.id.stickers_view) MotionView stickersView;
    @BindView(R.id.stickers_overlay_view) StickerOverlayView stickersOverlayView;
    @BindView(R.id.send_image_button) CustomFontTextView sendButton;
    @BindView(R.id.image_preview_recipient_name_container) LinearLayout nameContainer;
    @BindView(R.id.recipient_buttons_container) LinearLayout buttonContainer;
    @BindView(R.id.image_preview_recipient_name) TextView recipientNameView;
    @BindView(R.id.image_preview_recipient_name_subtitle) TextView recipientNameSubtitle;
    @BindView(R.id.group_info) ViewGroup groupInfoView;
    @BindView(R.id.group_title) TextView groupTitleTextView;
    @BindView(R.id.recipients_list) TextView recipientsListTextView;
    @BindView(R.id.add_link_image_view) ImageView addLinkImageView;
    @BindView(R.id.add_sticker_button) ViewGroup addStickerButton;
    @BindView(R.id.actions_container) ViewGroup actionsContainer;
    @BindView(R.id.toolbar) ViewGroup toolbar;

    /**
     * Created in onResume and null before that; dismissStickerTooltip checks for null.
     */
    private Tooltip.TooltipView stickerTooltip;

    /**
     * The image to send. It is replaced by a temporary copy when the source is a content URI and
     * again when stickers are burned in.
     */
    private MediaFile previewFile;
    /**
     * Set only on the direct-send path, which then finishes the activity. The recipient-selection
     * path leaves it false, so the button works again after the user returns.
     */
    private boolean sendInProgress;
    private MediaRecipientSpec recipientSpec;

    private CompositeSubscription subscriptions;
    /**
     * Link returned by AddLinkActivity. Null or empty means no link; this decides the link icon in
     * onResume and the link argument passed to the upload.
     */
    private String linkUrl;

    /**
     * After a direct send, the caller receives RESULT_OK with the media id under "KEY_MEDIA_ID".
     * Both starters use a fade transition.
     */
    public static void startForResult(@NonNull Activity activity, @NonNull MediaFile mediaFile,
                                      @NonNull MediaRecipientSpec recipientSpec, int requestCode) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra(FILE_EXTRA, mediaFile);
        intent.putExtra("INTENT_VIDEO_RECIPIENTS", recipientSpec);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void start(@NonNull Activity activity, @NonNull MediaFile mediaFile,
                             @NonNull MediaRecipientSpec recipientSpec) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra(FILE_EXTRA, mediaFile);
        intent.putExtra("INTENT_VIDEO_RECIPIENTS", recipientSpec);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.image_preview_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        subscriptions = new CompositeSubscription();

        // Without the file extra, setup stops here. previewFile and recipientSpec stay unset, and
        // the recipient header and padding are never configured.
        if (!getIntent().hasExtra(FILE_EXTRA)) {
            Logger.warn("ImagePreviewActivity requires preview file extra in bundle!");
            return;
        }

        if (getIntent().hasExtra("INTENT_VIDEO_RECIPIENTS")) {
            recipientSpec =
                    (MediaRecipientSpec) getIntent().getSerializableExtra("INTENT_VIDEO_RECIPIENTS");
        }

        if (getIntent().hasExtra(FILE_EXTRA)) {
            previewFile = (MediaFile) getIntent().getSerializableExtra(FILE_EXTRA);
            // Content URIs are decoded (downsampled if large) and copied into a local JPEG file.
            if (previewFile.getPath().startsWith("content://")) {
                InputStream input = null;
                Bitmap bitmap = null;
                try {
                    try {
                        input = getContentResolver().openInputStream(Uri.parse(previewFile.getPath()));
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first pass reads only the image bounds: with inJustDecodeBounds
                        // set, the returned bitmap is null and only outWidth and outHeight are
                        // filled.
                        options.inJustDecodeBounds = true;
                        bitmap = BitmapFactory.decodeStream(input, null, options);
                        // Example: a 4000×3000 image has 12,000,000 pixels. The loop runs twice
                        // (3,000,000, then 750,000), which leaves scale 4 and a decode at
                        // 1000×750. An image of at most 2,073,600 pixels keeps scale 1.
                        int scale = 1;
                        int sizeLimit = 2073600;
                        int totalPixels = options.outWidth * options.outHeight;
                        int maxPixels = sizeLimit;
                        // Each doubling of the sample size divides the pixel count by four.
                        while (totalPixels > maxPixels) {
                            totalPixels /= 4;
                            scale *= 2;
                        }
                        FileUtils2.recycleBitmap(bitmap);
                        FileUtils2.closeQuietly(input);

                        // The bounds pass consumed the first stream, so the URI is opened again
                        // for the real decode.
                        input = getContentResolver().openInputStream(Uri.parse(previewFile.getPath()));
                        // RGB_565 uses two bytes per pixel instead of the four used by ARGB_8888
                        // and drops alpha, which the JPEG output cannot store anyway.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = scale;
                        bitmap = BitmapFactory.decodeStream(input, null, options);
                        File outputDir = MediaFiles.getMediaDirectory(this);
                        // A random UUID name gives each copy its own file in the media directory.
                        // If createNewFile returns false, that is logged and writing still goes
                        // ahead.
                        File output = new File(outputDir, UUID.randomUUID().toString() + ".jpg");
                        if (!output.createNewFile()) {
                            Logger.debugObject(this, "Can't create file?");
                        }
                        // A null decode is reported to CrashReporter, and previewFile is still
                        // switched to the output path on the next step.
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, new FileOutputStream(output));
                        } else {
                            CrashReporter.logException(new RuntimeException("Unable to compress bitmap"));
                        }
                        // The copy is wrapped with createTemporary, the same kind of file that
                        // burnInStickers produces and that onBackPressed passes to
                        // deleteTemporary.
                        previewFile = MediaFile.createTemporary(output.getAbsolutePath());
                    } catch (IOException e) {
                        CrashReporter.logException(e);
                        Logger.warn("Failed to find file at path: {}", previewFile, e);
                    }
                } finally {
                    // Recycles the second bitmap and closes the second stream whether or not
                    // compression succeeded. The first pair was already released before the stream
                    // was reopened.
                    FileUtils2.recycleBitmap(bitmap);
                    FileUtils2.closeQuietly(input);
                }
            }
            // centerCrop fills the preview and crops the edges when the image's aspect ratio
            // differs from the view's.
            Glide.with(this).asBitmap().load(previewFile.getPath()).apply(new RequestOptions().centerCrop()).into(imagePreview);
        }
        // Group recipients take priority over the contact and profile branches. Only the first
        // group id is fetched, and the header fills in once the response arrives on the main
        // thread.
        if (recipientSpec.getGroupIds() != null && recipientSpec.getGroupIds().size() > 0) {
            Observable<VideoGroup> observable = ApiClients.getService()
                    .getGroup(recipientSpec.getGroupIds().get(0))
                    .cache()
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .observeOn(AndroidSchedulers.mainThread());
            // The subscription is held in subscriptions, which onPause clears, so a pause before
            // the response arrives drops it. Errors are ignored, and a failed fetch leaves
            // showGroup uncalled.
            subscriptions.add(observable.subscribe(new Observer() {
                @Override public void onNext(Object o) { onGroupLoaded((VideoGroup) o); }
                @Override public void onCompleted() { }
                @Override public void onError(Throwable e) { }
                public void onGroupLoaded(VideoGroup group) {
                    showGroup(group);
                }
            }));
        } else if (recipientSpec.getType() == MediaRecipientSpec.Type.MESSAGE) {
            if (recipientSpec.getDisplayName() != null) {
                recipientNameView.setText(recipientSpec.getDisplayName());
            } else {
                Logger.debugObject(this, "Missing displayName in MediaRecipientSpec {}.", recipientSpec);
            }
            // An empty contact list shows a gray "tap to add" prompt. Otherwise each contact id is
            // resolved through HelpfulApplication, ids with no known employee are skipped, and
            // summarizeEmployees is given a limit of 3.
            if (recipientSpec.getContactIds().isEmpty()) {
                recipientNameSubtitle.setText(R.string.tap_to_add_more_people);
                recipientNameSubtitle.setTextColor(ContextCompat.getColor(this, R.color.gray_medium));
            } else {
                List<Employee> employees = new ArrayList<>();
                for (String employeeId : recipientSpec.getContactIds()) {
                    Employee employee = HelpfulApplication.getEmployee(employeeId);
                    if (employee != null) {
                        employees.add(employee);
                        Logger.info("Added employee");
                    }
                }
                recipientNameSubtitle.setText(StringUtils.summarizeEmployees(employees, 3));
            }
        } else if (recipientSpec.getType() == MediaRecipientSpec.Type.PROFILE_MESSAGE) {
            if (recipientSpec.getDisplayName() != null) {
                recipientNameView.setText(recipientSpec.getDisplayName());
                recipientNameSubtitle.setText(R.string.tap_to_add_more_people);
                recipientNameSubtitle.setTextColor(ContextCompat.getColor(this, R.color.gray_medium));
            }
        }

        // Only replies and profile messages show the name bar and the "send" label, which matches
        // the branch in sendButtonClicked that sends directly.
        if (recipientSpec.isReply() || recipientSpec.getType() == MediaRecipientSpec.Type.PROFILE_MESSAGE) {
            nameContainer.setVisibility(View.VISIBLE);
            sendButton.setText(getString(R.string.send));
        }

        // Example: 10dp of padding goes on every side, and the bottom is replaced by the
        // navigation bar height whenever the bar is visible, so the buttons sit above it.
        int defaultPadding = DisplayUtils.dpToPx(this, 10);
        boolean navBarVisible = DisplayUtils.isNavigationBarVisible(this);
        int paddingBottom = navBarVisible ?
                DisplayUtils.getNavigationBarHeight(this) :
                defaultPadding;
        buttonContainer.setPadding(defaultPadding, defaultPadding, defaultPadding, paddingBottom);
    }

    private void showGroup(VideoGroup group) {
        groupInfoView.setVisibility(View.VISIBLE);
        // Falls back to "Group" when the name is empty, and lists up to 5 first names.
        groupTitleTextView.setText(StringUtils.isNotEmpty(group.name()) ? group.name() : "Group");
        recipientsListTextView.setText(StringUtils.listFirstNames(group.getEmployees(), 5));
    }

    @OnClick(R.id.group_info)
    void onClickFullMemberList() {
        // Opens the member list for the first group only; with no group ids the click does
        // nothing.
        if (recipientSpec.getGroupIds().size() > 0) {
            GroupMembersActivity.start(this, recipientSpec.getGroupIds().get(0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a link that was just returned already shows
        // the "added" icon here.
        if (StringUtils.isNotEmpty(linkUrl)) {
            addLinkImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_video_added_link));
        } else {
            addLinkImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_video_link));
        }
        refreshContent();
        // A new bus subscription is added on every resume and cleared in onPause, so at most one
        // is live while the activity is in the foreground.
        subscriptions.add(EventBus.getInstance().getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber(this, "EventBus") {
            @Override public void onNext(Object o) { handleEvent((BaseEvent) o); }
            public void handleEvent(BaseEvent event) {
                // Every event passes to LoggingSubscriber's own onNext first; only
                // StickerTouchEvent is then routed further.
                super.onNext(event);
                if (event instanceof StickerTouchEvent) {
                    onStickerEvent((StickerTouchEvent) event);
                }
            }
        }));
        // The "add_sticker" key must match the flag that dismissStickerTooltip sets.
        stickerTooltip = StickerTooltips.show(this, StickerTooltips.Style.LIGHT,
                "add_sticker",
                R.string.add_stickers,
                addStickerButton,
                null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear unsubscribes both the bus feed and any pending group fetch, but keeps the
        // composite usable for the next onResume.
        subscriptions.clear();
    }

    @OnClick(R.id.send_image_button)
    public void sendButtonClicked() {
        // Only send on the first click.
        if (!sendInProgress) {
            // Stickers are burned in before either path, so the file that is sent or handed on
            // already contains them.
            burnInStickers();
            if (recipientSpec.isReply() || recipientSpec.getType() == MediaRecipientSpec.Type.PROFILE_MESSAGE) {
                sendInProgress = true;
                showSendProgress();
                // One fresh UUID ties together the upload, the send request and the analytics
                // event, and it is returned to the caller.
                String mediaId = UUID.randomUUID().toString();
                // The two upload calls differ only in the link argument, which is null when no
                // link was added.
                if (StringUtils.isNotEmpty(linkUrl)) {
                    MediaService.startUpload(this, mediaId, null, previewFile, linkUrl, recipientSpec);
                } else {
                    MediaService.startUpload(this, mediaId, null, previewFile, null, recipientSpec);
                }
                MediaService.startSendMessage(this, mediaId, recipientSpec, false);
                Analytics.sendMedia(this, mediaId, MessagingEvent.MediaType.PICTURE,
                        MessagingEvent.MessageContext.PRIVATE_MESSAGE, recipientSpec,
                        recipientSpec.getGroupIds(), false, false, stickersOverlayView.hasStickers());
                Intent data = new Intent().putExtra("KEY_MEDIA_ID", mediaId);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                // The recipient picker receives the file and the link. This activity stays open
                // and sendInProgress stays false.
                VideoRecipientActivity.start(this, null, new ArrayList<>(), previewFile,
                        RecipientSelectionActivity.MessageType.IMAGE, null, null, linkUrl);
            }
        }
    }

    @OnClick(R.id.image_preview_recipient_name_subtitle)
    void recipientSubtitleClicked() {
        // Applies only to replies addressed to contacts without a group; the first contact id is
        // preselected in the recipient picker.
        if (recipientSpec.isReply() && recipientSpec.getGroupIds().isEmpty()) {
            burnInStickers();
            VideoRecipientActivity.start(this, null, new ArrayList<>(), previewFile,
                    RecipientSelectionActivity.MessageType.IMAGE,
                    recipientSpec.getContactIds().get(0), null, linkUrl);
        }
    }

    /**
     * exportPhotoWithStickers writes a new image. On success the old file is deleted and
     * previewFile points at the new one. On IOException the file without stickers is kept and
     * sending continues with it.
     */
    private void burnInStickers() {
        if (stickersOverlayView.hasStickers()) {
            try {
                String originalPath = previewFile.getPath();
                previewFile = MediaFile.createTemporary(stickersOverlayView.exportPhotoWithStickers(this, previewFile.getPath()));
                FileUtils2.deleteFile(this, originalPath);
            } catch (IOException e) {
                Logger.warn("Failed to overlay stickers to image");
            }
        }
    }

    @OnClick(R.id.back_button)
    @Override
    public void onBackPressed() {
        // The back button is routed here as well, so leaving by either route calls deleteTemporary
        // on the current file first.
        previewFile.deleteTemporary(this);
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @OnClick(R.id.add_link_button)
    void addLinkButtonPressed() {
        AddLinkActivity.launchForResult(this, linkUrl);
    }

    @OnClick(R.id.add_sticker_button)
    void addStickerButtonPressed() {
        dismissStickerTooltip();
        StickerSelectActivity.start(this, STICKER_REQUEST_CODE);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {

        // Any finger lift anywhere on screen dismisses the tooltip before the event is dispatched
        // as usual.
        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_UP) {
            dismissStickerTooltip();
        }

        return super.dispatchTouchEvent(ev);
    }

    private void dismissStickerTooltip() {
        if (stickerTooltip != null) {
            // stickerTooltip is not cleared afterwards, so later touches set the flag and call
            // remove again.
            PreferenceUtils.setFlag(this, "add_sticker");
            stickerTooltip.remove();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sticker results are checked first, and a cancelled pick is ignored. Any other result
        // carrying a non-empty "link_url" replaces linkUrl; an empty one keeps the previous link.
        // Failing both checks, result code 3794 finishes this activity together with the
        // activities below it in the task.
        if (requestCode == STICKER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                stickersView.addStickerFrom(data.getStringExtra(StickerSelectActivity.EXTRA_STICKER_ID));
            }
        } else if (data != null && data.hasExtra("link_url")) {
            String url = data.getStringExtra("link_url");
            if (url != null && url.length() > 0) {
                linkUrl = url;
            }
        } else if (resultCode == 3794) {
            finishAffinity();
        }
    }

    @Override
    protected boolean shouldAnimateTransition() {
        return false;
    }

    /**
     * TOUCH_DOWN hides the toolbar, buttons and actions while a sticker is handled, and TOUCH_UP
     * shows them again; other actions change nothing. INVISIBLE keeps their layout space, so the
     * image does not shift.
     */
    private void onStickerEvent(StickerTouchEvent event) {
        switch (event.getTouchAction()) {
            case TOUCH_DOWN:
                toolbar.setVisibility(View.INVISIBLE);
                buttonContainer.setVisibility(View.INVISIBLE);
                actionsContainer.setVisibility(View.INVISIBLE);
                break;
            case TOUCH_UP:
                toolbar.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                actionsContainer.setVisibility(View.VISIBLE);
                break;
        }
    }
}
