/*
 * Builds a full-screen recording screen around a camera preview and hands the finished video to a
 * CameraListener, split into minute-long pieces. openCamera registers the camera callbacks and
 * starts a timer that stops recording once the record button is released. prepareCapture starts
 * the video. The onRecordingStarted callback then sets RECORDING and starts the progress bar, the
 * timers and the minute thumbnails. After cancelRecording stops the video, onVideoTaken leads to
 * onVideoRecorded, which measures the file, splits it and calls onVideoReady. setRecordButton and
 * setCameraFlipButton must be called first, since state changes and several controls go through
 * those views.
 */
package com.lorrera.app.views;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.camerakit.CameraEventCallback;
import com.lorrera.app.camerakit.CameraKitView;
import com.lorrera.app.camerakit.base.FocusMarkerLayout;
import com.lorrera.app.camerakit.utils.MediaFiles;
import com.lorrera.app.camerakit.utils.Size;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.CueCardRequestEvent;
import com.lorrera.app.events.DoneEvent;
import com.lorrera.app.events.LibraryClosedEvent;
import com.lorrera.app.mainpage.events.TabSelectedEvent;
import com.lorrera.app.models.User;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.FileUtils2;
import com.lorrera.app.utils.Mp4Splitter;
import com.lorrera.app.utils.PermissionUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.VideoRecordingState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import rx.subscriptions.CompositeSubscription;

public class CameraView extends RelativeLayout {
    // Period of the recording and preview timers, in milliseconds
    public static final long PROGRESS_UPDATE_PERIOD_MS = 15;

    /**
     * Cleared by switchCamera and set again by onCameraOpened (and by initView), so the camera
     * can't be flipped again until the previous flip has reopened it.
     */
    private boolean isCameraReady;

    /**
     * Holds the fade animation that runs during the wrap-up warning; each new fade cancels the one
     * stored here before replacing it.
     */
    private ObjectAnimator progressAlphaAnimator;
    /**
     * Created in onFinishInflate; startRecordingProgress shortens them to 250 ms and
     * cancelRecording sets them back, so both methods need onFinishInflate to have run first.
     */
    private ScaleAnimation backgroundCircleSmallAnim;
    private ScaleAnimation backgroundCircleLargeAnim;

    private ScaleAnimation smallCircleSmallAnim;
    private ScaleAnimation smallCircleLargeAnim;

    @Nullable
    GalleryLayout galleryLayout;

    @BindView(R.id.audio_only_backdrop)
    ViewGroup audioOnlyBackground;

    @BindView(R.id.audio_only_image_backdrop)
    ImageView audioOnlyImageBackground;

    @BindView(R.id.audio_small_user_layout)
    ViewGroup audioSmallUserLayout;

    @BindView(R.id.camera_back_button)
    ImageView backButton;

    @BindView(R.id.background_circle)
    ImageView backgroundCircle;

    /**
     * Preview frames captured at recording start and at each later minute, capped at the six
     * pieceViews; replaced with a new list on every setRecordButtonClicked call.
     */
    List<Bitmap> pieceBitmaps;

    @BindView(R.id.camera_kit_view)
    CameraKitView cameraKitView;

    @BindView(R.id.cue_card_button)
    LinearLayout cueCardButton;

    @BindView(R.id.cue_card_icon)
    ImageView cueCardIcon;

    @BindView(R.id.cue_text)
    CustomFontTextView cueText;

    @BindView(R.id.cue_wrapper)
    ViewGroup cueWrapper;

    /**
     * JPEG copies of pieceBitmaps, written by the same background tasks in the same order.
     */
    List<File> pieceFiles;

    @BindView(R.id.camera_flip_button)
    LinearLayout flipCameraButton;

    @BindView(R.id.focus_marker_view)
    FocusMarkerLayout focusMarkerLayout;

    @BindView(R.id.image_button)
    LinearLayout imageButton;

    private CompositeSubscription subscriptions;

    @BindView(R.id.loading_view)
    ViewGroup loadingOverlay;

    private CountDownTimer recordCountDownTimer;

    private Date recordStartTime;

    private CameraListener cameraListener;

    /**
     * Read by isVisibleToUser; set and cleared only by showAccessRequest and hideAccessRequest.
     */
    private boolean isAccessRequestShown;

    @BindViews({R.id.piece_one, R.id.piece_two, R.id.piece_three, R.id.piece_four, R.id.piece_five, R.id.piece_six})
    List<ImageView> pieceViews;

    @BindView(R.id.piece_wrapper)
    ViewGroup pieceWrapper;

    @BindView(R.id.camera_view_record_prompt)
    CustomFontTextView promptView;

    /**
     * Set by setRecordButtonClicked; previewTick cancels any recording whenever this is false.
     */
    private boolean isRecordButtonHeld;

    /**
     * PNG bytes of the grey placeholder, built once by the first setToPlaceholderGrey call and
     * reused for every later thumbnail.
     */
    private ByteArrayOutputStream placeholderPngStream;

    @BindView(R.id.record_progress_bar)
    VideoProgressBar recordProgressBar;

    @Nullable
    @BindView(R.id.recording_toast)
    ViewGroup recordingToast;

    @Nullable
    @BindView(R.id.recording_toast_text_view_countdown)
    CustomFontTextView recordingToastCountdownTextView;

    @Nullable
    @BindView(R.id.recording_toast_text_view)
    CustomFontTextView recordingToastTextView;

    @BindView(R.id.request_access_view)
    AllowAccessLayoutView requestAccessView;

    @BindView(R.id.root_view)
    ViewGroup rootView;

    @BindView(R.id.small_background_circle)
    ImageView smallBackgroundCircle;

    @BindView(R.id.small_user_image_view)
    ImageView smallUserImageView;

    @BindView(R.id.toolbar)
    View toolbar;

    private GestureDetector gestureDetector;

    @BindView(R.id.user_image_view)
    ImageView userImageView;

    /**
     * progressTimer ticks only while recording and previewTimer from openCamera until closeCamera;
     * both post their ticks back to the UI thread.
     */
    private Timer progressTimer;
    private Timer previewTimer;

    /**
     * Supplied by setRecordButton, not inflated here; setCurrentState, cancelRecording,
     * onDetachedFromWindow and the access-request methods dereference it.
     */
    private CameraRecordButtonView recordButton;

    /**
     * Supplied by setCameraFlipButton; setBackgroundImage and setRecordButtonClicked use it
     * without a null check.
     */
    private View flipButton;

    /**
     * Wall-clock time in ms at which progressTick acts, set to one minute after the progress
     * starts.
     */
    private long recordDeadline;

    /**
     * True only when the cameraMode attribute is 1. It makes onVideoTaken render the backdrop as a
     * still and makes onPictureTaken skip saving photos.
     */
    private boolean isMultiPart = false;

    /**
     * Set once setBackgroundImage gets a non-null file; from then on the small user bubble is
     * hidden while the backdrop is drawn, and the image button stays hidden.
     */
    private boolean hasBackgroundImage = false;

    /**
     * Mirrored into the record button by setCurrentState; isRecording, cancelRecording and
     * onVideoRecorded branch on it.
     */
    private VideoRecordingState currentState = VideoRecordingState.CAMERA_CLOSED;

    /**
     * Ensures the wrap-up fade starts at most once per recording; cancelRecording resets it.
     */
    private boolean hasShownWrapUpWarning = false;
    /**
     * Colour resources cycled by clickedAudioOnlyBackground; backgroundColorIndex indexes into
     * this array.
     */
    private final int backgroundColors[] = {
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

    private int backgroundColorIndex = 0;

    /**
     * Set by hideControls. While true, onPictureTaken discards photos and hideAccessRequest leaves
     * the controls hidden.
     */
    private boolean isHidden = false;

    /**
     * Runs on the UI thread every 15 ms after a 500 ms delay while recording, but acts only once
     * recordDeadline has passed.
     */
    private Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() >= recordDeadline) {
                // The whole minutes recorded are computed with 500 ms subtracted and rounded up.
                // At the first deadline about 60 010 ms have passed, giving ceil(59 510 / 60 000)
                // = 1, so the recording stops; a value other than 1 starts another minute instead.
                if ((int) Math.ceil(((new Date().getTime() - recordStartTime.getTime()) - 500) / 60000.0d) == 1) {
                    CameraView.this.cancelRecording();
                } else {
                    recordDeadline = System.currentTimeMillis() + 60000;
                    // The old timer is cancelled before startRecordingProgress creates a new one,
                    // so only one timer posts ticks at a time.
                    stopRecordingProgress();
                    startRecordingProgress();

                    // Cache a bitmap for later use
                    capturePiece();
                    // Shows one thumbnail per whole minute elapsed, using the frames captured so
                    // far.
                    updatePieceThumbnails();
                }
            }
        }
    };

    /**
     * Posted every 15 ms from openCamera; cancelRecording only touches the camera when the state
     * is PRE_RECORDING_ANIMATION or RECORDING, so a release stops a take within about one tick.
     */
    private Runnable previewTick = new Runnable() {
        @Override
        public void run() {
            if (!isRecordButtonHeld) {
                cancelRecording();
            }
        }
    };

    /**
     * Receives camera events from cameraKitView once openCamera registers it. Some callbacks post
     * their view work back to this view's thread.
     */
    private CameraEventCallback cameraKitListener = new CameraEventCallback() {
        @Override
        public void onCameraOpened() {
            super.onCameraOpened();


            // Re-allows switchCamera after toggleFacing cleared the flag.
            CameraView.this.isCameraReady = true;

            if (cameraListener != null) {
                // Tells the listener's onRecordingStarted when the camera opens, not when video
                // recording begins.
                cameraListener.onRecordingStarted();
            }

        }

        @Override
        public void onRecordError() {
            super.onRecordError();
            // Posts the prompt back into view so the user can try again after a failed recording.
            restorePrompt();
            Logger.infoObject(CameraView.this, "onRecordError", new Object[0]);
        }

        @Override
        public void onCameraClosed() {
            super.onCameraClosed();
        }

        @Override
        public void onRecordingStarted() {
            super.onRecordingStarted();
            // post runs the block on the UI thread, because it changes views and starts animations
            // and timers.
            CameraView.this.post(new Runnable() {
                @Override
                public void run() {
                    promptView.setVisibility(GONE);
                    setCurrentState(VideoRecordingState.RECORDING);

                    // The start time must be set before startRecordingProgress, because
                    // progressTick and updatePieceThumbnails measure elapsed minutes from it.
                    recordStartTime = new Date();
                    // Grabs the first-minute thumbnail right as recording begins.
                    capturePiece();
                    recordButton.startActiveTransition();
                    startRecordingProgress();
                }
            });
        }

        @Override
        public void onRecordingStopped() {
            restorePrompt();
            super.onRecordingStopped();
        }

        @Override
        public void onPictureTaken(byte[] capturedPhoto) {
            super.onPictureTaken(capturedPhoto);

            // Photos are ignored in voice-over mode and while the controls are hidden. Otherwise
            // the bytes are written unchanged to a new image file before the listener is told.
            if (!isMultiPart && !isHidden) {
                try {
                    final File photoFile = MediaFiles.createMediaFile(getContext(), MediaFiles.MediaType2.IMAGE);
                    FileOutputStream fos = new FileOutputStream(photoFile);

                    fos.write(capturedPhoto);
                    fos.close();

                    if (cameraListener != null) {
                        cameraListener.onPhotoCaptured(photoFile);
                    }
                } catch (IOException e) {
                    Logger.error("Could not save image file", e);
                }
            }
        }

        // Scales the source until it covers outWidth x outHeight, then cuts the centred window.
        // For example, a 1000x1000 source and 720x1280 output give xScale 0.72 and yScale 1.28.
        // The else branch scales to 1280x1280 and crops from x = (1280 - 720) / 2 = 280.
        private Bitmap cropToSize(final Bitmap source, final int outWidth, final int outHeight) {
            final int srcWidth = source.getWidth(); //the source width
            final int srcHeight = source.getHeight(); //the source height
            final float xScale = (float) outWidth / srcWidth; //the x scale
            final float yScale = (float) outHeight / srcHeight;//the y scale
            final float scaledWidth;
            final float scaledHeight;
            final int xOffset; //the x offset
            final int yOffset; //the y offset

            // The larger scale is the one that fills the output. The other axis then overflows and
            // is centred by its offset.
            if (xScale > yScale) {
                scaledWidth = outWidth;
                scaledHeight = srcHeight * xScale;
                yOffset = (int) ((scaledHeight - outHeight) / 2f);
                xOffset = 0;
            } else {
                scaledHeight = outHeight;
                scaledWidth = yScale * srcWidth;
                yOffset = 0;
                xOffset = (int) ((scaledWidth - outWidth) / 2f);
            }

            final Bitmap scaled = Bitmap.createScaledBitmap(source, (int) scaledWidth,
                    (int) scaledHeight, true);
            return Bitmap.createBitmap(scaled, xOffset, yOffset, outWidth, outHeight);
        }

        // Draws the voice-over backdrop at its on-screen size into a bitmap, then writes it as a
        // JPEG cropped to the video's shape. The file is returned even when writing fails.
        private File renderAudioOnlyImage(int width, int height) {
            final Bitmap bitmap = Bitmap.createBitmap(audioOnlyBackground.getWidth(),
                    audioOnlyBackground.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            // With a background image the small user bubble is hidden so it stays out of the saved
            // still; it is shown again after drawing.
            if(hasBackgroundImage) {
                audioSmallUserLayout.setVisibility(GONE);
                audioSmallUserLayout.setWillNotDraw(false);
            }

            audioOnlyBackground.setWillNotDraw(false);
            audioOnlyBackground.draw(canvas);

            // A random UUID name keeps each still from overwriting earlier ones in the media
            // directory.
            final File file = new File(MediaFiles.getMediaDirectory(getContext()), UUID.randomUUID().toString() + ".jpg");

            FileOutputStream out = null;
            try {
                if (!file.createNewFile()) {
                    Logger.debugObject(this, "Can't create file?");
                }
                out = new FileOutputStream(file);

                // Passing min then max always gives a portrait crop. A 1280x720 video yields a
                // 720x1280 JPEG at quality 80.
                cropToSize(bitmap, Math.min(width, height), Math.max(width, height)).compress(Bitmap.CompressFormat.JPEG, 80, out);

            } catch (IOException e) {
                Logger.error("Failed to write jpg", e);
            } finally {
                // Only the full-size drawing bitmap is recycled here, after the JPEG has been
                // written.
                bitmap.recycle();
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Logger.error("Failed to close stream on TextMessageActivity", e);
                }
            }

            if(hasBackgroundImage) {
                audioSmallUserLayout.setVisibility(VISIBLE);
            }

            return file;
        }

        // Falls back to 720x1280 when the file is missing or empty, can't be parsed, or has no
        // usable track.
        private Size readVideoResolution(@NonNull File file) {
            Size resolution = new Size(720, 1280);
            Movie m = null;
            FileDataSourceImpl fileDataSource = null;
            IsoFile isoFile = null;

            // The data source is opened twice: first as an IsoFile to check that a movie box
            // exists, then afresh for MovieCreator after the first handles are closed.
            if (file != null && file.exists() && file.length() > 0) {
                try {
                    fileDataSource = new FileDataSourceImpl(file);
                    if (fileDataSource != null) {
                        isoFile = new IsoFile(fileDataSource);
                        if (isoFile != null) {

                            MovieBox movieBox = isoFile.getMovieBox();

                            isoFile.close();
                            fileDataSource.close();

                            fileDataSource = new FileDataSourceImpl(file);

                            if (movieBox != null) {
                                m = MovieCreator.build(fileDataSource);
                            }
                        }
                    }
                } catch (IOException e) {
                    Logger.error("Could not build moviecreator", e);
                }

                if (m != null) {
                    // Use the last track that is not a sound track
                    Track videoTrack = null;
                    // The loop keeps overwriting, so the last track whose handler isn't a sound
                    // handler wins, and a track without a handler also counts as video.
                    for (Track track : m.getTracks()) {
                        if (track.getHandler() == null || !track.getHandler().contains("soun")) {
                            videoTrack = track;
                        }
                    }

                    if (videoTrack != null && videoTrack.getTrackMetaData() != null) {
                        int width = (int) videoTrack.getTrackMetaData().getWidth();
                        int height = (int) videoTrack.getTrackMetaData().getHeight();
                        resolution = new Size(width, height);

                        return resolution;
                    }
                }
            }

            return resolution;
        }

        // In voice-over mode the still is rendered at the recording's own resolution before both
        // files go on; otherwise no image file is passed. A null video is ignored.
        @Override
        public void onVideoTaken(File capturedVideo) {
            super.onVideoTaken(capturedVideo);
            Logger.info("onVideoTaken -- exists {} -> {}", capturedVideo != null ? capturedVideo.exists() : null, capturedVideo);
            if (capturedVideo != null) {
                if (isMultiPart) {
                    Size resolution = readVideoResolution(capturedVideo);
                    File imageFile = renderAudioOnlyImage(resolution.getWidth(), resolution.getHeight());
                    onVideoRecorded(capturedVideo, imageFile);
                } else {
                    onVideoRecorded(capturedVideo, null);
                }
            }
        }

        @Override
        public void onCameraError() {
            super.onCameraError();
            ToastModel.newBuilder()
                    .message("Failed to start your camera. You may need to restart the app or device.")
                    .duration(Toast.LENGTH_SHORT)
                    .build()
                    .show(getContext());
        }
    };

    /**
     * Read from XML attributes in the two-argument constructor. The one-argument constructor
     * leaves all of these false and mode 0.
     */
    private boolean isFlipAllowed;

    private boolean showBackButton;

    private boolean showCueCard;

    private boolean showFlipButton;

    private boolean showImageButton;

    private boolean showPrompt;

    /**
     * The cameraMode attribute; 1 turns on voice-over (isMultiPart).
     */
    private int mode;

    @RequiresPermission(Manifest.permission.CAMERA)
    public CameraView(Context context) {
        super(context);
        initView();
    }

    /**
     * Reads the style attributes by index before initView. Every flag defaults to true and mode to
     * 0 when an attribute is absent.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CameraView, 0, 0);

            try {
                isFlipAllowed = typedArray.getBoolean(4, true);
                showBackButton = typedArray.getBoolean(0, true);
                showCueCard = typedArray.getBoolean(1, true);
                showFlipButton = typedArray.getBoolean(3, true);
                showImageButton = typedArray.getBoolean(6, true);
                showPrompt = typedArray.getBoolean(5, true);
                mode = typedArray.getInt(2, 0);
            } finally {
                // The TypedArray is recycled in finally so it is returned even if a read throws.
                typedArray.recycle();
            }
        }

        initView();
        // cameraMode 1 records a voice-over: the backdrop lies over the camera picture and a still
        // of it goes with the recording.
        isMultiPart = mode == 1;
        // Only this constructor sets the backdrop visibility; the one-argument constructor leaves
        // the layout's own setting.
        audioOnlyBackground.setVisibility(isMultiPart ? VISIBLE : GONE);
    }

    @OnClick(R.id.audio_only_backdrop)
    void clickedAudioOnlyBackground() {
        // Advances to the next colour and wraps at the end; from index 14 of the 15 colours it
        // goes back to 0.
        backgroundColorIndex = (backgroundColorIndex + 1) % backgroundColors.length;
        audioOnlyBackground.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColors[backgroundColorIndex]));
    }

    /**
     * Switches the voice-over screen to an image backdrop. A null path changes nothing. Needs
     * setCameraFlipButton to have supplied flipButton.
     */
    public void setBackgroundImage(File imagePath) {
        if (imagePath != null ) {
            hasBackgroundImage = true;

            imageButton.setVisibility(GONE);
            showImageButton = false;
            toolbar.setVisibility(GONE);
            flipButton.setVisibility(GONE);
            audioOnlyImageBackground.setVisibility(VISIBLE);
            audioOnlyImageBackground.setImageDrawable(BitmapDrawable.createFromPath(imagePath.getAbsolutePath()));
            audioSmallUserLayout.setVisibility(VISIBLE);

            // The cue card is pushed left by the bubble width plus its margin so it clears the
            // small user bubble. Each call adds this offset to the current margin again.
            int offset = (int) (getContext().getResources().getDimension(R.dimen.voice_over_image_bubble_width) +
                    getContext().getResources().getDimension(R.dimen.voice_over_image_margin_right));

            LinearLayout.LayoutParams cueParams = (LinearLayout.LayoutParams) cueCardButton.getLayoutParams();

            cueParams.setMargins(cueParams.leftMargin,
                    cueParams.topMargin,
                    cueParams.rightMargin + offset,
                    cueParams.bottomMargin);

            cueCardButton.setLayoutParams(cueParams);
            backgroundCircle.setVisibility(GONE);

            userImageView.setVisibility(GONE);

            promptView.setText("Hold to record audio");
        }
    }

    /**
     * Takes the current preview frame and saves it as a JPEG on a background task, up to one per
     * piece view.
     */
    private void capturePiece() {
        if (pieceBitmaps.size() < pieceViews.size()) {
            final Bitmap bitmap = cameraKitView.getBitmap();

            if (bitmap != null) {
                final String path = MediaFiles.getMediaDirectory(getContext()) + "/" + UUID.randomUUID() + ".jpg";

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Both lists are appended inside the task, so they grow only after this
                        // method returns.
                        pieceBitmaps.add(bitmap);

                        File file = new File(path);

                        FileUtils2.saveBitmap(bitmap, file, 100);
                        pieceFiles.add(file);

                        return null;
                    }
                }.execute();
            }
        }
    }

    /**
     * Shows a flat grey square while a real thumbnail is being encoded.
     */
    private void setToPlaceholderGrey(ImageView view) {
        if (placeholderPngStream == null) {
            Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);

            view.setImageBitmap(bitmap);
            placeholderPngStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, placeholderPngStream);

        }

        // The application context is used for Glide here, so the request isn't tied to this view's
        // context.
        Glide.with(getContext().getApplicationContext())
                .load(placeholderPngStream.toByteArray())
                .into(view);
    }

    /**
     * Blank or null text hides the cue bubble and shows the inactive icon; any other text is shown
     * with the active icon.
     */
    public void setupCueCard(String text) {
        if (StringUtils.isNullOrBlank(text)) {
            // INVISIBLE rather than GONE keeps the bubble's space in the layout.
            cueWrapper.setVisibility(INVISIBLE);
            cueCardIcon.setImageResource(R.drawable.ic_cuecard_normal);
        } else {
            cueText.setText(text);
            cueWrapper.setVisibility(VISIBLE);
            cueCardIcon.setImageResource(R.drawable.ic_cuecard_active);
        }
    }

    private void updatePieceThumbnails() {
        // Whole minutes since recording began. At 125 000 ms this is 2, so only the first two
        // captured frames are shown.
        int visibilePieces = (int) Math.floor(((new Date().getTime() - recordStartTime.getTime()) / 60000.0d));

        for (int i = 0; i < pieceBitmaps.size(); i++) {
            if (i < visibilePieces) {
                pieceWrapper.setVisibility(VISIBLE);
                final int index = i;
                final Bitmap bitmap = pieceBitmaps.get(index);
                final ImageView view = pieceViews.get(index);

                // A view is filled only the first time it becomes visible, so later ticks don't
                // reload it.
                if (view.getVisibility() != VISIBLE) {
                    view.setVisibility(VISIBLE);
                    setToPlaceholderGrey(view);

                    // PNG encoding of the full frame runs off the UI thread. Glide loads the bytes
                    // on completion, replacing the grey placeholder.
                    new AsyncTask<Void, Void, ByteArrayOutputStream>() {
                        @Override
                        protected ByteArrayOutputStream doInBackground(Void... voids) {
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                            return outputStream;
                        }

                        @Override
                        protected void onPostExecute(ByteArrayOutputStream outputStream) {
                            super.onPostExecute(outputStream);

                            if (outputStream != null) {
                                Glide.with(getContext()).load(outputStream.toByteArray()).into(view);

                            }
                        }
                    }.execute();
                }
            }
        }
    }

    private void restorePrompt() {
        // Posted so the camera callbacks that call this can reach the prompt view through its
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                promptView.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Counts the pre-recording animation as recording, which blocks switchCamera during it.
     */
    public boolean isRecording() {
        return currentState == VideoRecordingState.PRE_RECORDING_ANIMATION ||
                currentState == VideoRecordingState.RECORDING;
    }

    public void prepareCapture() {
        // Only starts from CAMERA_OPEN_NOT_RECORDING. The state changes to RECORDING later, when
        // the onRecordingStarted callback arrives.
        if (currentState == VideoRecordingState.CAMERA_OPEN_NOT_RECORDING && cameraKitView != null) {
            toolbar.setVisibility(GONE);
            cameraKitView.captureVideo();
        }
    }

    /**
     * The photo arrives through onPictureTaken; nothing is captured unless flipping is allowed.
     */
    public void startPreview() {
        if (isFlipAllowed) {
            cameraKitView.captureImage();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (recordProgressBar != null) {
            recordProgressBar.setBarHeight(20);
        }
        // Subscriptions made here are cleared in onDetachedFromWindow, so each attach adds one
        // listener and each detach removes it.
        subscriptions.add(EventBus.getInstance()
                .getObservable()
                .subscribe(new LoggingSubscriber(this, "EventBus") {
                    @Override
                    public void onNext(Object event) {
                        // The cast requires every object on the bus to be a BaseEvent.
                        handleEvent((BaseEvent) event);
                    }

                    public void handleEvent(BaseEvent event) {
                        super.onNext(event);
                        // Undoes onImageClicked when the library closes: the record, flip and back
                        // buttons return and the gallery hides.
                        if(event instanceof LibraryClosedEvent) {
                            recordButton.setVisibility(VISIBLE);
                            if (galleryLayout != null) {
                                galleryLayout.hide();
                            }

                            flipCameraButton.setVisibility(VISIBLE);
                            backButton.setVisibility(VISIBLE);
                        }
                    }
                }));
    }

    private void startRecordingProgress() {
        if (recordProgressBar != null) {
            recordProgressBar.setAlpha(1f);
            // Slides the bar down from one bar height above its place into view.
            recordProgressBar.setTranslationY(-recordProgressBar.getHeight());
            recordProgressBar.setVisibility(VISIBLE);
            recordProgressBar.animate().translationY(0).start();
            recordProgressBar.setIsRecording(true);
            recordProgressBar.animateProgress(0, 20000, new LinearInterpolator());
        }

        if (recordButton != null) {
            // The deadline and timer are only set when a record button has been supplied, so
            // progressTick runs only then.
            recordDeadline = System.currentTimeMillis() + 60000;
            progressTimer = new Timer();
            TimerTask progressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    CameraView.this.post(progressTick);
                }
            };
            // First tick after 500 ms, then every PROGRESS_UPDATE_PERIOD_MS.
            progressTimer.schedule(progressTimerTask, 500, PROGRESS_UPDATE_PERIOD_MS);
        }

        // Quicker circle pulses while recording; cancelRecording restores them.
        backgroundCircleSmallAnim.setDuration(250);
        backgroundCircleLargeAnim.setDuration(250);

        smallCircleSmallAnim.setDuration(250);
        smallCircleLargeAnim.setDuration(250);

        // A one-minute countdown ticking every 100 ms that drives the recording toast, separate
        // from the deadline check in progressTick.
        recordCountDownTimer = new CountDownTimer(60000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Branch order matters. Between 15 s and 20 s the keep-holding toast shows. The
                // first tick past 20 s starts the fade warning instead, and later ticks fall
                // through to the lower branches.
                long timeElapsed = 60000 - millisUntilFinished;


                if (timeElapsed > 20000 && !hasShownWrapUpWarning) {
                    startWrapUpWarning();
                }

                // Check if we have less than 10 seconds to go & show the countdown
                else if (timeElapsed >= 50000) {
                    if (recordingToastTextView != null) {
                        // At 7 400 ms left this gives 7 and the text "0:07"; 10 or more seconds
                        // gets no leading zero, as in "0:10".
                        long seconds = Math.max(0, millisUntilFinished / 1000);
                        String timeText = "0:" + (seconds >= 10 ? "" : "0") + seconds;

                        recordingToastTextView.setText("Time to wrap it up! ");
                        // The toast itself was made visible by the keep-holding branch earlier in
                        // the same recording.
                        recordingToastCountdownTextView.setText(timeText);
                    }
                }

                // Past 15 seconds, show the simple 'keep holding' toast
                else if (timeElapsed > 15000) {
                    // Setting the text also clears any countdown digits left from before.
                    if (recordingToastTextView != null) {
                        recordingToastTextView.setText(CameraView.this.getContext().getText(R.string.keep_holding));
                        recordingToastCountdownTextView.setText("");
                        recordingToast.setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Starts the alternating fade of the progress bar at most once per recording, and not at all
     * without a progress bar.
     */
    private void startWrapUpWarning() {
        if(hasShownWrapUpWarning || recordProgressBar == null) {
            return;
        }

        hasShownWrapUpWarning = true;

        fadeOutProgress();
    }

    /**
     * Fades the bar from 1 to 0 over one second; when it ends fadeInProgress takes over, so the
     * two alternate until the state leaves RECORDING.
     */
    private void fadeOutProgress() {
        if (progressAlphaAnimator != null) {
            progressAlphaAnimator.cancel();
        }

        // The state check is what ends the fade loop after recording stops.
        if (currentState == VideoRecordingState.RECORDING) {
            recordProgressBar.setAlpha(1f);
            progressAlphaAnimator = ObjectAnimator.ofFloat(recordProgressBar, "alpha", 1f, 0f);
            progressAlphaAnimator.setDuration(1000);
            progressAlphaAnimator.setInterpolator(new LinearInterpolator());
            progressAlphaAnimator.start();
            progressAlphaAnimator.addListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeInProgress();
                }
            });
        }
    }

    /**
     * The fade-in half of the loop; its end listener calls fadeOutProgress again.
     */
    private void fadeInProgress() {
        if (progressAlphaAnimator != null) {
            progressAlphaAnimator.cancel();
        }

        if(currentState == VideoRecordingState.RECORDING) {
            recordProgressBar.setAlpha(0f);
            progressAlphaAnimator = ObjectAnimator.ofFloat(recordProgressBar, "alpha", 0f, 1f);
            progressAlphaAnimator.setDuration(1000);
            progressAlphaAnimator.setInterpolator(new LinearInterpolator());
            progressAlphaAnimator.start();

            progressAlphaAnimator.addListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOutProgress();
                }
            });
        }

    }

    /**
     * Stops the countdown, the fade and the toast whatever the state. Only a recording or
     * pre-recording state goes on to stop the video.
     */
    public void cancelRecording() {
        if (recordCountDownTimer != null) {
            recordCountDownTimer.cancel();
            recordCountDownTimer = null;
        }

        if (progressAlphaAnimator != null) {
            progressAlphaAnimator.cancel();
        }

        // Reset so the next recording can show the wrap-up warning again.
        hasShownWrapUpWarning = false;

        if (recordingToast != null) {
            recordingToast.setVisibility(GONE);
        }

        if ((currentState == VideoRecordingState.PRE_RECORDING_ANIMATION || currentState == VideoRecordingState.RECORDING) &&
                cameraKitView != null) {

            // A real recording returns to CAMERA_OPEN_NOT_RECORDING so onVideoRecorded keeps the
            // file. A stop during the pre-recording animation becomes RECORDING_CANCELLED, which
            // onVideoRecorded discards.
            if (currentState == VideoRecordingState.RECORDING) {
                setCurrentState(VideoRecordingState.CAMERA_OPEN_NOT_RECORDING);
                stopRecordingProgress();
            } else {
                setCurrentState(VideoRecordingState.RECORDING_CANCELLED);
            }

            // The file comes back later through onVideoTaken; the state set above decides what
            // happens to it.
            cameraKitView.stopVideo();

            recordButton.startInactiveTransition();
            toolbar.setVisibility(VISIBLE);

        }

        // Restore the idle circle animation speeds
        backgroundCircleSmallAnim.setDuration(500);
        backgroundCircleLargeAnim.setDuration(500);

        // The small circle gets 250 ms here even though it started at 500 ms.
        smallCircleLargeAnim.setDuration(250);
        smallCircleSmallAnim.setDuration(250);


    }

    private void stopRecordingProgress() {
        // Nulled after cancelling so a later startRecordingProgress builds a fresh timer; a
        // cancelled Timer can't be scheduled again.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (recordProgressBar != null) {
            recordProgressBar.stopAnimation();
            // Slides the bar back up out of view.
            recordProgressBar.animate().translationY(-recordProgressBar.getHeight()).start();
        }
    }

    /**
     * Shared setup for both constructors. It runs after any attributes are read, so the flags are
     * set by the time the camera code runs.
     */
    private void initView() {
        inflate(getContext(), R.layout.custom_camera_view, this);
        ButterKnife.bind(this);

        // Starts true so the first switchCamera is allowed.
        isCameraReady = true;

        pieceBitmaps = new ArrayList<>();
        pieceFiles = new ArrayList<>();

        subscriptions = new CompositeSubscription();

        // A click listener also makes the view clickable, so onTouchEvent keeps receiving the rest
        // of each gesture.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing. Consume the click so it doesn't reach the views behind this camera view.
            }
        });

        // A double tap on the preview flips the camera, subject to the same checks as the flip
        // button.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                switchCamera();

                return true;
            }
        });

        // Gives the preview the layout used to draw its focus marker.
        cameraKitView.setFocusMarkerLayout(focusMarkerLayout);

        // The back button inside the access-request panel posts DoneEvent instead of using the
        // toolbar's back button.
        requestAccessView.findViewById(R.id.camera_back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getInstance().post(new DoneEvent());
            }
        });

        User savedUser = PreferenceUtils.getSavedUser(getContext());

        // The saved user's picture is loaded twice, into the large avatar and into the small
        // voice-over bubble, both circle-cropped.
        if (savedUser != null && StringUtils.isNotEmpty(savedUser.getLarge_pictureUrl())) {
            Glide.with(getContext())
                    .load(savedUser.getLarge_pictureUrl())
                    .apply(
                            new RequestOptions()
                                    .placeholder(R.drawable.profile_placeholder)
                                    .centerCrop()
                                    .circleCrop()).into(userImageView);

            Glide.with(getContext())
                    .load(savedUser.getLarge_pictureUrl())
                    .apply(
                            new RequestOptions()
                                    .placeholder(R.drawable.profile_placeholder)
                                    .centerCrop()
                                    .circleCrop()).into(smallUserImageView);

        }
    }

    /**
     * Pulses the small circle between 1x and 1.15x scale around its centre; each animation's end
     * starts the other, so the pulse loops.
     */
    private void startSmallCircleAnimation() {
        int widthSmallCircle = DisplayUtils.dpToPx(getContext(), 70);

        // The pivot is half the converted 70 dp width, the centre of the circle.
        int pX = widthSmallCircle / 2;
        int pY = widthSmallCircle / 2;

        smallCircleSmallAnim = new ScaleAnimation(1f, .15f + 1f, 1f, .15f + 1f, pX, pY);
        smallCircleLargeAnim = new ScaleAnimation(.15f + 1f, 1f, .15f + 1f, 1f, pX, pY);

        smallCircleSmallAnim.setDuration(500);
        smallCircleLargeAnim.setDuration(500);

        smallBackgroundCircle.setAnimation(smallCircleSmallAnim);
        smallCircleSmallAnim.start();

        smallCircleSmallAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smallBackgroundCircle.setAnimation(smallCircleLargeAnim);
                smallCircleLargeAnim.start();
            }

        });

        smallCircleLargeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smallBackgroundCircle.setAnimation(smallCircleSmallAnim);
                smallCircleSmallAnim.start();
            }
        });
    }

    /**
     * Same ping-pong pulse as the small circle, for the 278 dp background circle.
     */
    private void startBackgroundCircleAnimation() {
        int widthBackgroundCircle = DisplayUtils.dpToPx(getContext(), 278);

        int pX = widthBackgroundCircle / 2;
        int pY = widthBackgroundCircle / 2;

        backgroundCircleSmallAnim = new ScaleAnimation(1f, .15f + 1f, 1f, .15f + 1f, pX, pY);
        backgroundCircleLargeAnim = new ScaleAnimation(.15f + 1f, 1f, .15f + 1f, 1f, pX, pY);

        backgroundCircleSmallAnim.setDuration(500);
        backgroundCircleLargeAnim.setDuration(500);

        backgroundCircle.setAnimation(backgroundCircleSmallAnim);
        backgroundCircleSmallAnim.start();

        backgroundCircleSmallAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                backgroundCircle.setAnimation(backgroundCircleLargeAnim);
                backgroundCircleLargeAnim.start();
            }

        });

        backgroundCircleLargeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundCircle.setAnimation(backgroundCircleSmallAnim);
                backgroundCircleSmallAnim.start();
            }
        });
    }

    /**
     * Runs after inflation from XML, once the attribute flags are known, and creates the circle
     * animations that the recording methods later retime.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        startBackgroundCircleAnimation();
        startSmallCircleAnimation();
        randomizeBackgroundColor();
        imageButton.setVisibility(showImageButton ? VISIBLE : GONE);
        cueCardButton.setVisibility(showCueCard ? VISIBLE : GONE);

        // A background image always hides the image button, even if showImageButton is true.
        if (hasBackgroundImage) {
            imageButton.setVisibility(GONE);
        }
    }

    /**
     * Picks a random index and then advances it by one through the click handler, which also
     * applies the colour.
     */
    private void randomizeBackgroundColor() {
        backgroundColorIndex = new Random().nextInt(backgroundColors.length);
        clickedAudioOnlyBackground();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the event bus subscription added in onAttachedToWindow.
        subscriptions.clear();
        recordButton.setVisibility(VISIBLE);
        super.onDetachedFromWindow();
    }

    /**
     * Registers the callbacks and starts the camera. It also replaces any running preview timer,
     * so repeated calls leave one timer posting previewTick.
     */
    public void openCamera() {
        cameraKitView.setCameraListener(cameraKitListener);
        cameraKitView.start();

        if (previewTimer != null) {
            previewTimer.cancel();
        }
        previewTimer = new Timer();
        TimerTask previewTimerTask = new TimerTask() {
            @Override
            public void run() {
                CameraView.this.post(previewTick);
            }
        };
        previewTimer.schedule(previewTimerTask, 500, PROGRESS_UPDATE_PERIOD_MS);
    }

    /**
     * Feeds every touch to the double-tap detector but still returns the normal result, so clicks
     * keep working.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Also picks a new backdrop colour for the next session. Both timers are cancelled so no tick
     * posts after the camera stops.
     */
    public void closeCamera() {
        randomizeBackgroundColor();
        if (cameraKitView != null) {
            cameraKitView.stop();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (previewTimer != null) {
            previewTimer.cancel();
        }
    }

    public VideoRecordingState getCurrentState() {
        return currentState;
    }

    /**
     * Keeps the record button's appearance in step with this view's state.
     */
    public void setCurrentState(VideoRecordingState state) {
        currentState = state;
        recordButton.setCurrentState(state);
    }

    public void setRecordButton(CameraRecordButtonView recordButton) {
        this.recordButton = recordButton;
    }

    /**
     * A null view is ignored; otherwise the button follows the showFlipButton attribute and flips
     * the camera on click.
     */
    public void setCameraFlipButton(View flipButton) {
        if (flipButton != null) {
            this.flipButton = flipButton;
            this.flipButton.setVisibility(showFlipButton ? VISIBLE : GONE);
            this.flipButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCamera();
                }
            });
        }
    }

    /**
     * Uses INVISIBLE, so the controls keep their space in the layout.
     */
    public void hideControls() {
        isHidden = true;
        cueCardButton.setVisibility(INVISIBLE);
        imageButton.setVisibility(INVISIBLE);
        backButton.setVisibility(INVISIBLE);
        promptView.setVisibility(INVISIBLE);
        flipCameraButton.setVisibility(INVISIBLE);
    }

    public void showFlipButtonView() {
        flipCameraButton.setVisibility(VISIBLE);
    }

    public void showPromptView() {
        promptView.setVisibility(VISIBLE);
    }

    public void showBackButtonView() {
        backButton.setVisibility(VISIBLE);
    }

    public void showControls() {
        isHidden = false;
        cueCardButton.setVisibility(VISIBLE);
        imageButton.setVisibility(VISIBLE);
        backButton.setVisibility(VISIBLE);
        promptView.setVisibility(VISIBLE);
        flipCameraButton.setVisibility(VISIBLE);
    }

    /**
     * Refused while recording or while a previous flip is still reopening the camera.
     */
    public void switchCamera() {
        if (isCameraReady && cameraKitView != null && !isRecording()) {
            isCameraReady = false;

            cameraKitView.toggleFacing();
            // Posts a TabSelectedEvent after each flip.
            EventBus.getInstance().post(new TabSelectedEvent());
        }
    }

    public void setCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * Blocks recording while the permission panel is up; the image button is hidden only when it
     * is configured to show.
     */
    public void showAccessRequest() {
        isAccessRequestShown = true;
        recordButton.setEnabled(false);
        if (showImageButton) {
            imageButton.setVisibility(View.INVISIBLE);
        }
        toolbar.setVisibility(GONE);
        requestAccessView.setVisibility(VISIBLE);
        promptView.setVisibility(GONE);
    }

    /**
     * Controls come back only if hideControls isn't in effect. The toolbar returns in every case.
     */
    public void hideAccessRequest() {
        isAccessRequestShown = false;
        recordButton.setEnabled(true);
        requestAccessView.setVisibility(GONE);
        if (!isHidden) {
            if (showImageButton) {
                imageButton.setVisibility(View.VISIBLE);
            }
            // The image button is shown when configured or when there is no background image, so
            // either condition is enough.
            if (!hasBackgroundImage) {
                imageButton.setVisibility(View.VISIBLE);
            }
            promptView.setVisibility(View.VISIBLE);
        }

        toolbar.setVisibility(VISIBLE);
    }

    public void setAllowAccessButtonDelegate(@Nullable AllowAccessLayoutView.AccessListener accessListener) {
        requestAccessView.setDelegate(accessListener);
    }

    public void setRecordButtonClicked(boolean isClicked) {
        // Each press or release starts fresh piece lists, so thumbnails from an earlier take are
        // dropped.
        pieceBitmaps = new ArrayList<>();
        pieceFiles = new ArrayList<>();

        if (isClicked) {
            imageButton.setEnabled(false);
            imageButton.animate().alpha(0f);
            backButton.animate().alpha(0f);
            flipButton.animate().alpha(0f);
        } else {
            flipButton.animate().alpha(1f);
            backButton.animate().alpha(1f);
            imageButton.setEnabled(true);
            imageButton.animate().alpha(1f);
        }

        // Read by previewTick, which cancels recording as soon as this turns false.
        isRecordButtonHeld = isClicked;
    }

    /**
     * Only entering fullscreen with a visible navigation bar changes anything: the prompt's bottom
     * margin becomes the bar height plus 20 dp. Passing false leaves the layout as it is.
     */
    public void setFullscreen(boolean isFullscreen) {
        if (isFullscreen) {
            int navigationBarHeight = DisplayUtils.getNavigationBarHeight(getContext());

            if (DisplayUtils.isNavigationBarVisible(getContext())) {

                ViewGroup.LayoutParams instructionPromptParams = promptView.getLayoutParams();

                // Only layout params that carry margins can be adjusted; any other type is left
                // alone.
                if (instructionPromptParams instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) instructionPromptParams;
                    marginLayoutParams.setMargins(0, 0, 0, navigationBarHeight + DisplayUtils.dpToPx(getContext(), 20));

                    promptView.setLayoutParams(marginLayoutParams);
                }
            }
        }
    }

    @OnClick(R.id.cue_card_button)
    void cueCardButton() {
        EventBus.getInstance().post(new CueCardRequestEvent());
    }

    @OnClick(R.id.image_button)
    public void onImageClicked() {
        // Without storage permission it only requests it; the gallery opens on a later tap.
        if (PermissionUtils.hasStoragePermission(getContext())) {

            recordButton.setVisibility(GONE);

            // The gallery is inflated into rootView on first use and reused afterwards; a
            // LibraryClosedEvent restores the hidden buttons.
            if(galleryLayout == null) {
                galleryLayout = GalleryLayout.inflate(rootView);
            }

            galleryLayout.show(null, null, null);
            flipCameraButton.setVisibility(GONE);
        } else {
            PermissionUtils.requestStoragePermission(getContext());
        }
    }

    public boolean isVisibleToUser() {
        // True only while the access-request panel is up and this view is shown on screen.
        return (isAccessRequestShown && isShown());
    }

    /**
     * Returns the duration in ms, or 0 when the file is missing, empty, unreadable, has bad
     * metadata, or is 500 ms or shorter. A file that short is deleted as well.
     */
    private long getVideoDuration(File fileToCheck) {
        long duration = 0;
        Context context = getContext();
        if (fileToCheck != null && fileToCheck.exists() && fileToCheck.length() > 0 && context != null) {
            Uri uri = Uri.fromFile(fileToCheck);
            ContentResolver contentResolver = context.getContentResolver();
            try {
                // Opening and closing a descriptor first checks that the file can be read before
                // MediaMetadataRetriever gets it.
                AssetFileDescriptor fd = contentResolver.openAssetFileDescriptor(uri, "r");
                fd.close();
            } catch (Exception e) {
                Logger.warn("Failed to open video file to get video length : " + uri.getPath());
                return duration;
            }
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, uri);
            // The duration key yields milliseconds as a string; parsing failure falls back to 0.
            String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                duration = Long.parseLong(time);
            } catch (NumberFormatException e) {
                Logger.error("Failed to parse duration: " + time, e);
                Logger.logObject(this, time);
                duration = 0;
            }
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                Logger.error("Failed to release the metadata retriever", e);
            }
            // A take of 500 ms or less counts as empty and its file is removed.
            if (duration <= 500) {
                Logger.infoObject(this, "Video less than 500ms deleting. ", new Object[0]);
                FileUtils2.deleteFile(this, fileToCheck);
                duration = 0;
            }
        }
        return duration;
    }

    /**
     * Either returns to the idle camera or hands the recording and its pieces to the listener.
     * getVideoDuration runs first and may delete a file that is too short.
     */
    public void onVideoRecorded(File recording, File imageFile) {
        Logger.info("Current state: " + currentState);
        Logger.info("File size: " + recording.length());
        long duration = getVideoDuration(recording);

        // Cancelled takes and empty files reopen the camera and go back to
        // CAMERA_OPEN_NOT_RECORDING without notifying the listener.
        if (currentState == VideoRecordingState.PRE_RECORDING_ANIMATION || currentState == VideoRecordingState.RECORDING_CANCELLED || duration == 0) {
            openCamera();
            setCurrentState(VideoRecordingState.CAMERA_OPEN_NOT_RECORDING);
            Logger.infoObject(this, "state = CAMERA_OPEN_NOT_RECORDING", new Object[0]);
            return;
        }

        List<File> pieces = null;
        // The thumbnail strip is cleared for the next take.
        pieceWrapper.setVisibility(GONE);

        for (View view : pieceViews) {
            view.setVisibility(GONE);
        }

        // Determine the total number of pieces.
        int numPieces = (int) Math.floor(duration / 60000);
        // A leftover over 1.5 s becomes its own piece. 125 000 ms gives 2 full minutes plus 5 000
        // ms, so 3 pieces; 61 000 ms gives 1 minute plus 1 000 ms, so 1 piece.
        long remainingMs = duration - numPieces * 60000L;
        if (remainingMs > 1500) {
            numPieces++;
        }

        // One piece reuses the original file unchanged.
        if (numPieces == 1) {
            // Only do one piece -- no need to split
            pieces = Collections.singletonList(recording);
        } else if (numPieces >= 1) {
            // Two or more pieces are cut from the file at 60 000 ms boundaries into the media
            // directory.
            try {
                pieces = Mp4Splitter.splitFile(recording, MediaFiles.getMediaDirectory(getContext()), 60000, numPieces);
            } catch (Exception ex) {
                Logger.error("Exception occurred when splitting files", ex);
                // pieces will still be null, so we will skip the rest
            }
        } else {
            // Send the whole recording if it can still be read
            if (recording.exists() && recording.canRead()) {
                // Zero pieces happen when the take is under 1.5 s in total, for example 1 200 ms;
                // the file is then sent whole if readable.
                pieces = Collections.singletonList(recording);
            } else {
                if (recording.exists() && recording.delete()) {
                    Logger.info("Successfully deleted video that was too short.");
                }
            }
        }

        // The prompt returns before the early exit so it shows even when nothing is sent.
        restorePrompt();

        // Nothing to hand to the listener without pieces
        if (pieces == null || pieces.isEmpty()) {
            return;
        }

        // Remove any empty splits.
        long lastPieceLength = getVideoDuration(pieces.get(pieces.size() - 1));
        // Drops a trailing split of 1.5 s or less. The size check keeps this away from
        // single-element lists, including the immutable singleton ones.
        if (lastPieceLength <= 1500 && pieces.size() > 1) {
            File shortPiece = pieces.remove(pieces.size() - 1);
            shortPiece.delete();
        }

        // Passed to the listener as an empty list.
        List<File> extraVideoFiles = new ArrayList<>();

        Logger.info("Should play video: " + recording.getPath());

        // Alert listeners that the video is ready
        if (cameraListener != null) {
            // The full recording is passed as the file to play, alongside the pieces.
            cameraListener.onVideoReady(recording, imageFile, pieces, extraVideoFiles);
        }
    }

    /**
     * Callbacks from this view. onRecordingStarted fires when the camera opens, onPhotoCaptured
     * after a photo is saved, and onVideoReady after a recording is measured and split.
     */
    public static abstract class CameraListener {
        public abstract void onRecordingStarted();

        public abstract void onPhotoCaptured(File file);

        public abstract void onVideoReady(File playVideoFile, File voiceOverImageFile, List<File> pieces, List<File> extraVideoFiles);
    }
}
