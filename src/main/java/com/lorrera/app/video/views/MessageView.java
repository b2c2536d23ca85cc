/*
 * A RelativeLayout that shows one message's preview image or GIF with Glide and plays its video
 * through an ExoPlayer drawn into a TextureView. loadMessage hands an id to fetchMessage, which
 * subscribes to a ThreadPager stream; each Message it emits is stored in the message field and
 * then passed to ItemChangeSubscriber, which picks the video, image or transcript display. For
 * video, loadMessageVideo binds the message to VideoCacheManager, and setVideoFile prepares the
 * player only for the id bound last. The fields message, player, playRequested, shouldAutoPlay and
 * fullscreen together decide which controls updateControls shows. Attaching subscribes to the
 * EventBus and starts a position timer; detaching cancels both and releases the player, and
 * copyStateFrom hands a player from one view to another.
 */
package com.lorrera.app.video.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.crash.reporting.CrashReporter;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.ThreadPager;
import com.lorrera.app.cache2.VideoCacheManager;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.PlaybackSpeedEvent;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.thread.events.DeleteEvent;
import com.lorrera.app.thread.events.ShareEvent;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.ReactionListener;
import com.lorrera.app.video.ReactionNotifier;
import com.lorrera.app.video.ViewScaler;
import com.lorrera.app.video.events.RefreshEvent;
import com.lorrera.app.video.notices.ActionNotice;
import com.lorrera.app.video.notices.ProfileNotice;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.HelpfulProgressView;
import com.lorrera.app.views.MessageProgressBar;
import com.lorrera.app.views.RoundedCornersView;
import com.lorrera.app.views.SpeedButton;
import com.lorrera.app.views.VideoProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * View that renders the cover image and makes the media playable in a TextureView.
 */
public class MessageView extends RelativeLayout implements Player.EventListener, com.google.android.exoplayer2.video.VideoListener {

    /**
     * Static, so every instance shares one result. updateSurfaceTransform fills all three once,
     * and only runs again while any of them is still null.
     */
    public static Boolean transformValid = null;
    public static Boolean flippedHorizontally = null;
    public static Boolean flippedVertically = null;

    /**
     * When true, isVideoAllowed ignores whether Wi-Fi is connected.
     */
    private boolean alwaysPlayVideo;
    /**
     * Starts true and is read by updateFullscreenControls: in tile mode the mute icon shows only
     * while this is set.
     */
    private boolean muted = true;
    /**
     * Kept free of duplicates by addPlaybackListener and passed to ReactionNotifier on each play,
     * pause and end. Detaching clears it.
     */
    @NonNull
    private List<ReactionListener> playbackListeners = new ArrayList<>();
    /**
     * Set by startPlaying and loadFirstFrame. A non-blank value makes hasVideo true even with no
     * message, and getMediaId falls back to it.
     */
    @Nullable
    private String mediaUrl;
    /**
     * On STATE_ENDED this becomes the new playRequested, so the video loops only while it is true;
     * replayOrResume also resets playback when it is set.
     */
    private boolean shouldRepeat;
    @NonNull
    private final ThreadPager messageLoader;
    @Nullable
    private Subscription messageSubscription;
    /**
     * Applied by initPlayer to each new player. handleVideoMessage clears it when it shows the GIF
     * preview off Wi-Fi.
     */
    private boolean startMuted;
    /**
     * When true, onAttachedToWindow applies speed 1.0 instead of the speed saved by SpeedButton.
     */
    private boolean noSpeed;
    /**
     * Fires every 60 ms while attached; null means stopped, which lets startTimer build a new
     * Timer.
     */
    private Timer positionTimer;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * view; the timer uses it to get off its background thread before touching views.
     */
    private Handler handler = new Handler();
    @Nullable
    private Subscription delayedDownloadSubscription;
    /**
     * Detach unsubscribes this composite. In RxJava 1, anything added to an unsubscribed
     * CompositeSubscription is unsubscribed at once, so onAttachedToWindow replaces it with a
     * fresh one.
     */
    private @NonNull CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Holds the id most recently bound by this view. setVideoFile only accepts a file when this id
     * equals the current message id, so a file for any other message is ignored.
     */
    private String lastLoadedMediaId;
    /**
     * The navigation-bar height currently added to the transcription container's bottom margin.
     * setIsFullscreen subtracts it before adding the new height, so the margin never builds up.
     */
    private int transcriptionNavMargin;
    /**
     * Tied to the main looper explicitly. It carries ExtractorMediaSource callbacks and the error
     * recovery in onPlayerError.
     */
    private @NonNull final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * handleVideoMessage starts its 200 ms timer only when this is null or already finished.
     * Detach sets it back to null.
     */
    private Subscription downloadTimerSubscription;
    /**
     * When true, fetchMessage binds each emitted message to the video cache at once, besides the
     * bind done through handleVideoMessage.
     */
    private boolean loadMediaOnLoadMessage = false;

    /**
     * Whether playback is wanted. It sets the play/pause button choice and, together with
     * shouldAutoPlay, the playWhenReady of a new player. showPoster and resumePlayback set it,
     * pausePlayback clears it, and at the end of a video it takes the value of shouldRepeat.
     */
    private boolean playRequested;

    @Nullable
    public FrameLayout mediaContainer;

    /**
     * Receives each distinct Message from the fetch stream. By then doOnNext has already stored it
     * in MessageView.message, so the helpers such as hasVideo and isImageContent read the new
     * message.
     */
    class ItemChangeSubscriber extends LoggingSubscriber {

        /**
         * Holds the watched flag from the first update. It turns true the first time a later
         * update reports watched, so the border fade runs at most once per subscriber.
         */
        boolean wasNewMessage;
        boolean firstUpdate = true;

        @Override
        public void onNext(Object item) {
            final Message message = (Message) item;
            super.onNext(item);
            // Only on the first emission: auto-play is on exactly when the message has no request
            // attached.
            if (firstUpdate) {
                shouldAutoPlay = (message.getRequest() == null);
                firstUpdate = false;
                wasNewMessage = message.getWatched();
            }

            // The message counts as errored only when it has a request and that request reports an
            // error. The error layout shows, and setEnabled dims the media to 15% alpha.
            final boolean errored = (message.getRequest() != null) && message.getRequest().isError();
            if (errorLayout != null) {
                errorLayout.setVisibility(errored ? VISIBLE : INVISIBLE);
            }
            setEnabled(!errored);

            // Checked in priority order: video first, then image or GIF, then transcript only. A
            // message with none of these leaves the current display as it is.
            if (hasVideo()) {
                handleVideoMessage(message);
            } else if (isImageContent()) {
                showImageState();
            } else if (hasTranscript()) {
                showVideoState();
            }

            // Transcript text is shown only for video messages. The view is registered on every
            // update, which is harmless because addPlaybackListener skips duplicates.
            if (transcriptView != null) {
                if (hasVideo()) {
                    transcriptView.setText(message.getDisplayText());
                } else {
                    transcriptView.setText("");
                }
                addPlaybackListener(transcriptView);
            }

            // Only the change from unwatched to watched fades the border, over 300 ms to alpha 0.
            // Every other update recomputes it with updateNewMessageBorder.
            if (!wasNewMessage && message.getWatched()) {
                wasNewMessage = true;
                if (newMessageBorderView != null) {
                    newMessageBorderView.animate().alpha(0.0f).setDuration(300).start();
                }
            } else {
                updateNewMessageBorder();
            }
        }

        ItemChangeSubscriber(Object source) {
            super(source, "item changes");
        }

        /**
         * Displays a message containing a video.
         * @param message message to display
         */
        private void handleVideoMessage(final Message message) {

            resizeVideoContainer();
            updateControls();
            if ((StringUtils.isNullOrEmpty(getGifUrl())) || (HelpfulApplication.isWifiConnected(getContext()))) {
                loadImage(getThumbnailUrl());
            } else {
                startMuted = false;
                loadImage(getGifUrl());
            }

            // A stored file counts as this message's file when its path contains the message id as
            // a substring. Otherwise the file is dropped and the video is loaded again.
            if ((videoFile == null) || (!videoFile.toString().contains(message.getId()))) {
                videoFile = null;
                loadMessageVideo(message);
            }

            // Only when video is allowed (Wi-Fi or alwaysPlayVideo) and no timer is running.
            if (isVideoAllowed() && ((downloadTimerSubscription == null) || (downloadTimerSubscription.isUnsubscribed()))) {
                // after 200ms, keep the message if it has an image url
                downloadTimerSubscription = Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSubscriber(MessageView.this, "download timer") {
                    @Override
                    public void onNext(Object timer) {
                        super.onNext(timer);

                        // After the delay, the captured message is stored on the view if its URL
                        // is not blank; a blank URL is logged and reported instead.
                        if (StringUtils.isNotBlank(message.getUrl())) {
                            MessageView.this.message=message;
                        } else {
                            Logger.infoObject(this, "Couldn't load a blank url");
                            CrashReporter.logException(new RuntimeException("Couldn't load a blank url"));
                        }

                    }
                });
                // Added to the composite so that detaching cancels a pending timer.
                subscriptions.add(downloadTimerSubscription);
            }
        }

        /**
         * Displays a message containing an image, but no video.
         */
        private void showImageState() {
            // Hides the video surface and every playback control, and shows the progress bar until
            // a Glide callback hides it. Both progress bars are unregistered so they stop
            // following playback.
            resizeVideoContainer();
            textureView.setVisibility(View.INVISIBLE);
            hideControls();
            progressBar.setVisibility(View.VISIBLE);
            loadImage(getImageUrl());

            if (messageProgressBar != null) {
                messageProgressBar.setVisibility(View.INVISIBLE);
                removePlaybackListener(messageProgressBar);
            }
            if (fullScreenProgressBar != null) {
                fullScreenProgressBar.setVisibility(View.INVISIBLE);
                removePlaybackListener(fullScreenProgressBar);
            }
        }

        /**
         * Displays a message containing neither an image nor a video.
         */
        private void showVideoState() {
            // Used for transcript-only messages. Like the image state it hides the surface and
            // both progress bars, but it does not hide controls or load an image.
            resizeVideoContainer();
            textureView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            if (messageProgressBar != null) {
                messageProgressBar.setVisibility(View.INVISIBLE);
                removePlaybackListener(messageProgressBar);
            }
            if (fullScreenProgressBar != null) {
                fullScreenProgressBar.setVisibility(View.INVISIBLE);
                removePlaybackListener(fullScreenProgressBar);
            }
        }
    }

    @Nullable
    private File videoFile;
    @Nullable
    @BindView(R.id.message_progress_bar)
    MessageProgressBar messageProgressBar;
    @Nullable
    @BindView(R.id.new_message_border)
    View newMessageBorderView;
    @Nullable
    private SimpleExoPlayer player;
    @Nullable
    @BindView(R.id.pause_button)
    public ImageView pauseButton;
    @Nullable
    @BindView(R.id.play_button)
    public ImageView playButton;

    /**
     * Delegates to the three-argument constructor, which creates the per-view message loader.
     */
    public MessageView(@NonNull
            Context context) {
        this(context, null);
    }

    public MessageView(@NonNull
            Context context, @Nullable
            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageView(@NonNull
            Context context, @Nullable
            AttributeSet attrs,
                       @AttrRes
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        messageLoader = new ThreadPager(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before any @BindView field is read. videoProgressBar is registered as a
        // listener here, once per inflation.
        ButterKnife.bind(this);
        if (videoProgressBar != null) {
            addPlaybackListener(videoProgressBar);
        }
        setHapticFeedbackEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each attach subscribes again to the global EventBus, in a new composite because
        // detaching unsubscribed the old one.
        Subscription subscription = EventBus.getInstance().getObservable().subscribe(new EventSubscriber(this));
        subscriptions = new CompositeSubscription();
        subscriptions.add(subscription);

        float playbackSpeed = noSpeed ? 1.0f : SpeedButton.loadSavedSpeed(getContext());
        SpeedButton.PlaybackSpeeds.applySpeed(player, playbackSpeed);

        // Reattaching with an id fetches the message again, since detaching cut its stream.
        if (messageId != null) {
            loadMedia(messageId);
        }
        startTimer();
    }

    /**
     * Routes bus events: a speed event applies the new speed, a share pauses playback without
     * turning off auto-play, and a delete runs showPoster.
     */
    class EventSubscriber extends LoggingSubscriber {

        EventSubscriber(Object source) {
            super(source, "EventBus");
        }

        @Override
        public void onNext(Object object) {
            // The cast assumes every bus item is a BaseEvent; any other type throws
            // ClassCastException here.
            handleEvent((BaseEvent) object);
        }

        public void handleEvent(BaseEvent event) {
            super.onNext(event);
            if (event instanceof PlaybackSpeedEvent) {
                SpeedButton.PlaybackSpeeds.applySpeed(player, ((PlaybackSpeedEvent) event).value);
            } else if (event instanceof ShareEvent) {
                pausePlayback(false);
            } else if (event instanceof DeleteEvent) {
                showPoster();
            }
        }
    }

    /**
     * A cancelled java.util.Timer can't take new tasks, so the field is set to null to let
     * startTimer create a new one.
     */
    private void cancelTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    private void startTimer() {
        if (positionTimer == null) {

            // TimerTask runs on the Timer's own thread, so each tick is posted to handler before
            // touching views.
            final TimerTask positionTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshPositionLabel();
                        }
                    });
                }
            };

            positionTimer = new Timer();
            // No first delay, then every 60 ms, about 16 label updates a second.
            positionTimer.schedule(positionTask, 0, 60);
        }
    }

    /**
     * Works only in fullscreen with a player, a video and both views. It centres the label over
     * the played fraction of the bar and shows minutes:seconds. Example: position 75,500 ms gives
     * 75 s, so 1 minute and 15 seconds, shown as "1:15"; at 65,000 ms the seconds are under 10, so
     * it shows "1:05". With the bar at x 0, width 1000, half played and a label 80 wide, the label
     * moves to 500 − 40 = 460. In every other case the label is cleared.
     */
    private void refreshPositionLabel() {

        if ((player != null) && (fullscreen) && (hasVideo()) && (fullScreenProgressBar != null) && (videoDurationTextView != null)) {
            long currentPosition = player.getCurrentPosition();
            float playProgress = ((float) currentPosition) / ((float) player.getDuration());
            long currentTimeInSeconds = currentPosition / 1000;

            float translationX = fullScreenProgressBar.getX() + (playProgress * fullScreenProgressBar.getWidth()) - videoDurationTextView.getWidth() / 2.0f;
            videoDurationTextView.setTranslationX(translationX);
            int minutes = (int) (currentTimeInSeconds / 60);
            int seconds = (int) (currentTimeInSeconds - (minutes * 60));
            String zero = seconds < 10 ? "0" : "";
            videoDurationTextView.setText(minutes + ":" + zero + seconds);

        } else {
            if (videoDurationTextView != null) {
                videoDurationTextView.setText("");
            }
        }
    }

    /**
     * Replaces the message without fetching, binding or updating any view.
     */
    public void setMessage(@Nullable Message message) {
        this.message = message;
    }

    /**
     * Stops the timer, the bus and message subscriptions, unbinds from the cache, resets both
     * progress bars, drops all listeners and releases the player. cancelSubscriptions also sets
     * the subscription fields to null, so a later loadMessage treats the stream as lost and
     * fetches again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();

        subscriptions.unsubscribe();
        subscriptions.clear();
        cancelSubscriptions();

        unregisterMessageListener();

        if (messageProgressBar != null) {
            messageProgressBar.rewind();
            messageProgressBar.setVisibility(INVISIBLE);
        }
        if (fullScreenProgressBar != null) {
            fullScreenProgressBar.rewind();
            fullScreenProgressBar.setVisibility(INVISIBLE);
        }
        progressBar.setVisibility(INVISIBLE);
        textureView.setVisibility(INVISIBLE);
        playbackListeners.clear();
        releasePlayer();
        // Set to null so the next handleVideoMessage may start a new download timer.
        downloadTimerSubscription = null;
    }

    /**
     * Unbinds the current message from the video cache and forgets the file, so the next
     * setVideoFile is not seen as a repeat.
     */
    private void unregisterMessageListener() {
        if (message != null) {
            VideoCacheManager.getInstance(getContext()).unbind(message, this);
        }
        videoFile = null;
    }
    /**
     * True before initPlayer, after releasePlayer, and after copyStateFrom(null).
     */
    public boolean hasNoPlayer() {
        return player == null;
    }
    @BindView(R.id.texture_view)
    TextureView textureView;
    @BindView(R.id.image)
    ImageView imageView;
    @Nullable
    @BindView(R.id.rounded_corners)
    RoundedCornersView roundedCornersView;
    @BindView(R.id.progress_bar)
    HelpfulProgressView progressBar;
    @Nullable
    @BindView(R.id.video_progress_bar)
    VideoProgressBar videoProgressBar;
    @Nullable
    @BindView(R.id.transcript_view)
    public RollingTranscriptView transcriptView;
    @Nullable
    @BindView(R.id.volume_mute_button)
    ImageView volumeMutedButton;
    @Nullable
    @BindView(R.id.transcription_container)
    ViewGroup transcriptionContainer;
    @Nullable
    @BindView(R.id.video_duration_text_view)
    public CustomFontTextView videoDurationTextView;
    @Nullable
    @BindView(R.id.fullscreen_progress_bar)
    public MessageProgressBar fullScreenProgressBar;
    @Nullable
    @BindView(R.id.fetching_transcription_view)
    CustomFontTextView fetchingView;
    @Nullable
    @BindView(R.id.transcription_progress_bar)
    View fetchingProgressView;
    @Nullable
    @BindView(R.id.error_layout)
    View errorLayout;
    @Nullable
    @BindView(R.id.soft_nav_space)
    View softNavSpace;

    @Nullable
    @BindView(R.id.tile_play_button)
    ImageView tilePlayButton;

    @Nullable
    @BindView(R.id.cover_image_view)
    ImageView coverImageView;

    /**
     * Set by loadMessage and copied by copyStateFrom; reset and copyStateFrom(null) clear it.
     * onAttachedToWindow reloads whatever id is stored here.
     */
    @Nullable
    private String messageId;
    @Nullable
    private String type;

    /**
     * The latest message. The fetch's doOnNext, the download timer, setMessage and copyStateFrom
     * write it, and most state checks read it.
     */
    @Nullable
    private Message message;

    /**
     * Becomes a new player's playWhenReady, together with playRequested. The first fetch update
     * and markPendingPlayback set it; explicit pause or resume clears it.
     */
    private boolean shouldAutoPlay;
    /**
     * A Boolean so that null can mean not measured yet, which makes the first onMeasure always
     * count as a change in setIsFullscreen.
     */
    private Boolean fullscreen;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fullscreen means the measured width is exactly the screen width. On a 1080-pixel screen,
        // 1080 counts as fullscreen and 1079 does not.
        setIsFullscreen(MeasureSpec.getSize(widthMeasureSpec) == DisplayUtils.getScreenWidth(getContext()));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Unbinds the old message first, so a cache bind for it no longer counts. A fetch happens only
     * for a new id, or for the same id whose subscription has ended.
     */
    public void loadMessage(@NonNull
            String messageId, String type) {
        unregisterMessageListener();

        setType(type);

        boolean messageIdChanged = !messageId.equals(this.messageId);
        boolean messageSubscriptionLost = (messageSubscription == null) || messageSubscription.isUnsubscribed();
        if (messageIdChanged || messageSubscriptionLost) {
            this.messageId = messageId;
            loadMedia(messageId);
        }
    }

    public void setLoadMediaOnLoadMessage(boolean loadMediaOnLoadMessage) {
        this.loadMediaOnLoadMessage = loadMediaOnLoadMessage;
    }

    /**
     * Reapplies controls and treats a null fullscreen as false. setFullscreen stores that false,
     * so afterwards a narrower onMeasure is no longer a change.
     */
    public void setType(@Nullable String type) {
        this.type = type;
        setFullscreen(fullscreen == Boolean.TRUE);
    }

    /**
     * Hides the loading bar, recomputes the border from the current message, then starts the
     * fetch.
     */
    private void loadMedia(@NonNull
            String messageId) {
        progressBar.setVisibility(INVISIBLE);
        updateNewMessageBorder();

        fetchMessage(messageId);

    }

    /**
     * cancelSubscriptions runs first so only one message stream feeds this view. distinct() drops
     * repeat emissions that are equal, and doOnNext stores each message before
     * ItemChangeSubscriber reads it.
     */
    private void fetchMessage(@NonNull
            String messageId) {
        cancelSubscriptions();

        messageSubscription = messageLoader.loadMessage(messageId)
                                               .observeOn(AndroidSchedulers.mainThread())
                                               .distinct()
                                               .doOnNext(new Action1() {
                                                   @Override
                                                   public void call(Object item) {
                                                       onMessage((Message) item);
                                                   }

                                                   public void onMessage(Message message) {
                                                       MessageView.this.message = message;
                                                       if (loadMediaOnLoadMessage) {
                                                           // Recording the id before binding lets setVideoFile
                                                           // accept the file that belongs to this message.
                                                           lastLoadedMediaId = message.getId();
                                                           VideoCacheManager.getInstance(getContext()).bind(message, MessageView.this);
                                                       }
                                                   }
                                               })
                                               .subscribe(new ItemChangeSubscriber(this));
        subscriptions.add(messageSubscription);
    }

    @Nullable
    public String getType() {
        return type;
    }

    /**
     * Animates from the current position to the duration, or shows 0 when there is no player.
     */
    public void updateProgressBar(MessageProgressBar progressBar) {
        if (player != null) {
            progressBar.animateProgress(getPlayedTime(), player.getDuration());
        } else {
            progressBar.setProgress(0);
        }
    }

    /**
     * Replaces the bottom margin outright and sets transcriptionNavMargin to 0, so a later
     * navigation-bar change builds on this value.
     */
    public void setTranscriptionMarginBottom(int marginBottom) {
        if (transcriptionContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transcriptionContainer.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, marginBottom);
            transcriptionNavMargin = 0;
            transcriptionContainer.setLayoutParams(params);
        }
    }

    /**
     * With repeat on, it resets playback, which asks to play again from the start. When paused, it
     * unmutes and resumes as an explicit call. When already playing without repeat, it does
     * nothing.
     */
    public void replayOrResume() {
        boolean replayRequested = getShouldRepeat();
        boolean playbackPaused = isPaused();
        if (replayRequested) {
            resetPlayback();
        } else if (playbackPaused) {
            setVolumeMuted(false);
            resumePlayback(true);
        }
    }

    /**
     * Seeks to 0, requests playback through showPoster, unmutes and turns repeat off. The player's
     * playWhenReady is left as it was.
     */
    public void resetPlayback() {
        rewindPlayback();
        showPoster();
        setVolumeMuted(false);
        setShouldRepeat(false);

    }

    public void setAlwaysPlayVideo(boolean alwaysPlay) {
        alwaysPlayVideo = alwaysPlay;
    }

    @Nullable
    public File getVideoFile() {
        return videoFile;
    }

    private boolean isVideoAllowed() {
        return (alwaysPlayVideo || HelpfulApplication.isWifiConnected(getContext()));
    }

    /**
     * Unlike setIsFullscreen, this changes no rounded corners, border or navigation margins; it
     * only stores the flag and refreshes controls.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        updateControls();
    }

    /**
     * Video content gets fullscreen or tile controls and image or GIF content gets none. A message
     * with neither leaves the controls as they are.
     */
    private void updateControls() {
        if (hasVideo()) {
            updateFullscreenControls();
        } else if (isImageContent()) {
            hideControls();
        }
    }

    /**
     * Fullscreen shows the transcription container, the fullscreen bar and the play/pause pair.
     * Tile mode shows the tile play button when paused, the mute icon when muted, and the small
     * progress bar while playing. Listeners are swapped so only the bar for the current mode gets
     * playback updates. Example: in tile mode while paused, the tile play button shows and
     * messageProgressBar is hidden but still registered.
     */
    private void updateFullscreenControls() {
        boolean showControls = (fullscreen == Boolean.TRUE);
        if (transcriptionContainer != null) {
            transcriptionContainer.setVisibility(showControls ? View.VISIBLE : INVISIBLE);
        }
        if (tilePlayButton != null) {
            tilePlayButton.setVisibility((!showControls && isPaused()) ? View.VISIBLE : INVISIBLE);
        }
        if (volumeMutedButton != null) {
            volumeMutedButton.setVisibility((!showControls && muted) ? View.VISIBLE : INVISIBLE);
        }
        if (messageProgressBar != null) {
            if (isPaused()) {
                messageProgressBar.setVisibility(View.INVISIBLE);
            } else {
                messageProgressBar.setVisibility(!showControls ? View.VISIBLE : INVISIBLE);
            }
            if (!showControls) {
                addPlaybackListener(messageProgressBar);
            } else {
                removePlaybackListener(messageProgressBar);
            }
        }
        if (fullScreenProgressBar != null) {
            fullScreenProgressBar.setVisibility(showControls ? VISIBLE : INVISIBLE);
            if (showControls) {
                addPlaybackListener(fullScreenProgressBar);
            } else {
                removePlaybackListener(fullScreenProgressBar);
            }
        }
        if (pauseButton != null) {
            // In fullscreen, pause shows while playback is requested and play shows otherwise.
            // Outside fullscreen both are hidden.
            pauseButton.setVisibility((showControls && playRequested) ? VISIBLE : INVISIBLE);
        }
        if (playButton != null) {
            playButton.setVisibility(showControls ? ((playRequested) ? INVISIBLE : VISIBLE) : INVISIBLE);
        }
    }

    /**
     * Leaves messageProgressBar and the transcription container untouched; callers that need those
     * hidden do it themselves.
     */
    private void hideControls() {
        if (tilePlayButton != null) {
            tilePlayButton.setVisibility(INVISIBLE);
        }
        if (volumeMutedButton != null) {
            volumeMutedButton.setVisibility(INVISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(INVISIBLE);
        }
        if (playButton != null) {
            playButton.setVisibility(INVISIBLE);
        }
        if (fullScreenProgressBar != null) {
            fullScreenProgressBar.setVisibility(INVISIBLE);
            removePlaybackListener(fullScreenProgressBar);
        }
    }

    /**
     * Setting the fields to null lets loadMessage and loadMessageVideo start new work later.
     * downloadTimerSubscription is not touched here.
     */
    private void cancelSubscriptions() {
        if (messageSubscription != null) {
            messageSubscription.unsubscribe();
            messageSubscription = null;
        }
        if (delayedDownloadSubscription != null) {
            delayedDownloadSubscription.unsubscribe();
            delayedDownloadSubscription = null;
        }
    }


    /**
     * Binds the video right away if it is already cached, otherwise starts the download after a short delay.
     *
     * @param message message whose video is loaded
     */
    private void loadMessageVideo(@NonNull Message message) {
        if (VideoCacheManager.getInstance(getContext()).isNotCached(message)) {
            // delay the download by 200ms
            if (delayedDownloadSubscription == null) {
                Logger.infoObject(this, "Delayed video download");
                textureView.setVisibility(INVISIBLE);
                delayedDownloadSubscription = Observable.just(message).delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSubscriber(this, "Download video delay") {
                    @Override
                    public void onNext(Object message) {
                        Message messageToDownload = (Message) message;
                        super.onNext(messageToDownload);
                        Logger.infoObject(MessageView.this, "Delayed video download -- started: {}", messageToDownload.getId());
                        lastLoadedMediaId = messageToDownload.getId();
                        VideoCacheManager.getInstance(getContext()).bind(messageToDownload, MessageView.this);
                    }
                });
                subscriptions.add(delayedDownloadSubscription);
            }
        } else {
            Logger.infoObject(this, "Previously cached -- load without delay");
            lastLoadedMediaId = message.getId();
            if (!VideoCacheManager.getInstance(getContext()).bind(message, this)) {
                textureView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Plays a URL directly: playWhenReady is set before prepare, so playback starts as soon as the
     * source is ready. Load errors are only logged.
     */
    public void startPlaying(@NonNull
            String mediaUrl) {
        this.mediaUrl = mediaUrl;
        initPlayer();
        if (player != null) {
            player.setPlayWhenReady(true);
            player.prepare(new ExtractorMediaSource(Uri.parse(this.mediaUrl),
                    new DefaultDataSourceFactory(getContext(), "Helpful"), new DefaultExtractorsFactory(), mainHandler,
                    new ExtractorMediaSource.EventListener() {
                        @Override
                        public void onLoadError(IOException error) {
                                Logger.error("startPlaying onLoadError", error);
                        }
                    }));
        }
    }

    /**
     * Same source setup as startPlaying but leaves playWhenReady alone, so a new player uses
     * shouldAutoPlay || playRequested from initPlayer.
     */
    public void loadFirstFrame(@NonNull
            String mediaUrl) {
        this.mediaUrl = mediaUrl;
        initPlayer();
        if (player != null) {
            player.prepare(new ExtractorMediaSource(Uri.parse(this.mediaUrl),
                    new DefaultDataSourceFactory(getContext(), "Helpful"), new DefaultExtractorsFactory(), mainHandler,
                    new ExtractorMediaSource.EventListener() {
                        @Override
                        public void onLoadError(IOException error) {
                                Logger.error("loadFirstFrame onLoadError", error);
                        }
                    }));
        }
    }

    /**
     * Shown at full alpha only for an unwatched message outside fullscreen; otherwise it is hidden
     * with alpha 0.
     */
    private void updateNewMessageBorder() {
        if (newMessageBorderView != null) {
            boolean showBorder = (message != null) && (!isViewed()) && (!isFullscreen());
            newMessageBorderView.setVisibility(showBorder ? VISIBLE : INVISIBLE);
            if (showBorder) {
                newMessageBorderView.setAlpha(1f);
            } else {
                newMessageBorderView.setAlpha(0f);
            }
        }
    }

    /**
     * Non-GIF content gets a 138 × 246 dp box and GIF content gets 246 × 246 dp, until a loaded
     * GIF sets its own size.
     */
    private void resizeVideoContainer() {
        boolean isVideoContentOnly = !isGifContent();
        if (mediaContainer != null) {
            if (isVideoContentOnly) {
                ViewGroup.LayoutParams params = mediaContainer.getLayoutParams();
                params.height = DisplayUtils.dpToPx(getContext(), 246);
                params.width = DisplayUtils.dpToPx(getContext(), 138);
                mediaContainer.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = mediaContainer.getLayoutParams();
                params.height =  DisplayUtils.dpToPx(getContext(), 246);
                params.width = DisplayUtils.dpToPx(getContext(), 246);
                mediaContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Each listener returns false, so Glide still puts the drawable or placeholder into imageView.
     * For image content, the progress bar hides on both success and failure.
     */
    private void loadImage(String url) {
        resizeVideoContainer();
        Context context = getContext();
        if (context!=null) {
            if (isGifContent()) {
                Logger.infoObject(this, "Load image as gif");
                com.bumptech.glide.Glide.with(context).asGif()
                        .load(url)
                        .apply(new RequestOptions().placeholder(R.color.gray_light).centerCrop())
                        .listener(new com.bumptech.glide.request.RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                if (isImageContent()) {
                                    progressBar.setVisibility(INVISIBLE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                if (isImageContent()) {
                                    progressBar.setVisibility(INVISIBLE);
                                }

                                //resize according to gif size
                                int screenWidth = 215;
                                float scaleFactor = (float)screenWidth / (float)resource.getIntrinsicWidth();
                                int targetHeight = (int) (scaleFactor * resource.getIntrinsicHeight());

                                if (mediaContainer == null) {
                                    Logger.info("null is here");
                                }

                                if ((mediaContainer != null) && (isGifContent())) {
                                    ViewGroup.LayoutParams params = mediaContainer.getLayoutParams();
                                    params.width = DisplayUtils.dpToPx(getContext(), screenWidth);
                                    params.height = DisplayUtils.dpToPx(getContext(), targetHeight);
                                    mediaContainer.setLayoutParams(params);
                                }
                                return false;
                            }
                        })
                        .into(imageView);
            } else {
                Logger.infoObject(this, "Load image ");

                // Static images skip the disk cache and fade. When an image finishes loading and
                // playback was requested, or the content is a GIF, showPoster runs.
                com.bumptech.glide.Glide.with(context).load(url)
                        .apply(new RequestOptions().placeholder(R.color.gray_light).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate())
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (isImageContent()) {
                                    progressBar.setVisibility(INVISIBLE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                if (isImageContent()) {
                                    progressBar.setVisibility(INVISIBLE);
                                    if (playRequested || isGifContent()) {
                                        showPoster();
                                    }
                                }
                                return false;
                            }
                        })
                        .into(imageView);
            }
        }
    }

    /**
     * The same as markPendingPlayback(false), so the request is always made.
     */
    public void showPoster() {
        markPendingPlayback(false);
    }

    /**
     * With onlyIfNeeded, it acts only for non-video content or when auto-play is already on. For a
     * video message it sets both flags. For image content it sets them and hides the surface, but
     * only when nothing was requested yet. It never touches the player itself.
     */
    public void markPendingPlayback(boolean onlyIfNeeded) {
        if (!onlyIfNeeded || (!hasVideo() || shouldAutoPlay)) {
            if (hasVideo() && (message != null)) {
                shouldAutoPlay = true;
                playRequested = true;
            }
            if (!playRequested && isImageContent()) {
                shouldAutoPlay = true;
                playRequested = true;
                textureView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * An explicit call also turns off auto-play. Listeners get state 3 only when the duration is
     * known, which is zero or more. Controls refresh in every case.
     */
    public void pausePlayback(boolean explicitCall) {
        playRequested = false;
        if (explicitCall) {
            shouldAutoPlay = false;
        }
        if (hasVideo() && player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
            if (player.getDuration() >= 0) {
                ReactionNotifier.notifyPlayerState(player, getMediaId(), 3, playbackListeners);
            } else {
                Logger.infoObject(this, "pause duration < 0");
                CrashReporter.logException(new RuntimeException("pause duration < 0"));
            }
        }
        updateControls();
    }

    /**
     * Changes playWhenReady only when it is false. ExoPlayer then calls onPlayerStateChanged,
     * which shows the surface and notifies listeners once the player is ready.
     */
    public void resumePlayback(boolean explicitCall) {
        playRequested = true;
        if (explicitCall) {
            shouldAutoPlay = false;
        }
        if (hasVideo() && player != null) {
            if (!player.getPlayWhenReady()) {

                player.setPlayWhenReady(true);
                if (player.getDuration() < 0) {
                    Logger.infoObject(this, "unpause duration < 0");
                    CrashReporter.logException(new RuntimeException("unpause duration < 0"));
                }
            }
        }
        updateControls();
    }

    /**
     * Hides the loading bar and seeks to 0 without changing playWhenReady.
     */
    public void rewindPlayback() {
        if (progressBar.getVisibility() != INVISIBLE) {
            progressBar.setVisibility(INVISIBLE);
        }
        if (player != null) {
            player.seekTo(0);
        }
    }

    /**
     * Message id first, then the URL, then an empty string.
     */
    @NonNull
    private String getMediaId() {
        String mediaId;
        if (message != null) {
            mediaId = message.getId();
        } else if (mediaUrl != null) {
            mediaId = mediaUrl;
        } else {
            mediaId = "";
        }
        return mediaId;
    }

    /**
     * Uses List.contains, so a listener equal to one already present is not added again.
     */
    public void addPlaybackListener(@NonNull
            ReactionListener reactionListener) {

        if (!playbackListeners.contains(reactionListener)) {
            playbackListeners.add(reactionListener);
        }
    }

    public void removePlaybackListener(ReactionListener reactionListener) {
        playbackListeners.remove(reactionListener);
    }

    /**
     * Current position in milliseconds, narrowed to int; 0 without a player.
     */
    public int getPlayedTime() {
        if (player != null) {
            return (int) player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * True only when the position exactly equals the duration.
     */
    public boolean isPlaybackComplete() {
        return (player != null) && (player.getCurrentPosition()==player.getDuration());
    }

    /**
     * Content without video always counts as paused. Video with no player counts as not paused,
     * because the second test needs a player.
     */
    public boolean isPaused() {
        return !hasVideo() || (player != null && !player.getPlayWhenReady());
    }

    /**
     * Clears the message state and rewinds, but keeps the player, listeners and subscriptions.
     */
    public void reset() {
        messageId = null;
        message = null;
        videoFile = null;
        rewindPlayback();
    }

    public boolean hasVideo() {
        return StringUtils.isNotBlank(mediaUrl) || ((message!=null) && (message.isVideo()));
    }

    private boolean isViewed() {
        return (message != null) && (message.getWatched());
    }

    /**
     * Includes GIFs, so GIF messages also take the image paths; isGifContent below is the narrower
     * test.
     */
    private boolean isImageContent() {
        return (message != null) && (message.isImage() || (message.isGif()));
    }

    private boolean isGifContent() {
        return (message != null) && (message.isGif());
    }

    private boolean hasTranscript() {
        return (message != null) && (StringUtils.isNotBlank(message.getTranscriptText()));
    }

    private String getImageUrl() {
        return (message!=null) ? message.getUrl() : null;
    }
    private String getThumbnailUrl() {
        return (message!=null) ? message.getDefaultThumbnail() : null;
    }

    private String getGifUrl() {
        return (message!=null) ? message.getGifUrl() : null;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Ended while playing: seek to 0, keep playing only when repeat is on, and notify state 2.
     * Ready while playing: show the surface, which is hidden until now, and notify state 1 when
     * the duration is known.
     */
    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, int playbackState) {

        if (player!=null) {
            switch (playbackState) {

                case Player.STATE_ENDED: {
                    if (playWhenReady && hasVideo()) {
                        playRequested = shouldRepeat;

                        // The local copy shadows the field for the seek and play steps.
                        SimpleExoPlayer player = this.player;
                        if (player != null) {
                            player.seekTo(0);
                            player.setPlayWhenReady(playRequested);
                        }
                        ReactionNotifier.notifyPlayerState(player, getMediaId(), 2, playbackListeners);
                    }

                    break;
                }

                case Player.STATE_READY: {
                    if (playWhenReady) {
                        textureView.setVisibility(VISIBLE);
                        if (player.getDuration() >= 0) {
                            ReactionNotifier.notifyPlayerState(player, getMediaId(), 1, playbackListeners);
                        } else {
                            if (hasVideo()) {
                                Logger.infoObject(this, "onPlayerStateChanged duration < 0");
                                CrashReporter.logException(new RuntimeException("onPlayerStateChanged duration < 0"));
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Logger.infoObject(this, "onRepeatModeChanged: {}", repeatMode);
    }

    /**
     * Runs on the main thread: reports the error, releases the player, unbinds, then loads the
     * video again for the current message. With no message, nothing is reloaded.
     */
    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CrashReporter.logException(error);
                Logger.error("player error", error);
                Logger.infoObject(MessageView.this, "player error -- attempting recovery");
                releasePlayer();
                unregisterMessageListener();
                if (message != null) {
                    videoFile = null;
                    loadMessageVideo(message);
                }
            }
        });
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    /**
     * A speed change during playback sends state 1 again, so listeners can follow the new rate.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        if ((player != null) && (player.getPlayWhenReady())) {
            ReactionNotifier.notifyPlayerState(player, getMediaId(), 1, playbackListeners);
        }
    }

    /**
     * Posted to the view's queue so the rotation and scale are applied on the UI thread.
     */
    @Override
    public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        post(new Runnable() {
            @Override
            public void run() {
                ViewScaler.applyRotationAndScale(textureView, width, height, unappliedRotationDegrees);
            }
        });
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    /**
     * Creates a player if needed, then prepares it from the file's absolute path. Load errors are
     * reported and logged.
     */
    private void prepareFile(File file) {
        if (player == null) {
            initPlayer();
        }
        if (player != null) {
            player.prepare(new ExtractorMediaSource(Uri.parse(file.getAbsolutePath()),
                    new DefaultDataSourceFactory(getContext(), "Helpful"), new DefaultExtractorsFactory(), mainHandler,
                    new ExtractorMediaSource.EventListener() {
                        @Override
                        public void onLoadError(IOException error) {
                            CrashReporter.logException(error);
                            Logger.error("preparePlayer onLoadError", error);
                        }
                    }));
        } else {
            Logger.infoObject(this, "Prepare player: no existing player");
        }
    }

    @Nullable
    private DefaultTrackSelector trackSelector;

    /**
     * Does nothing in the layout editor or when a player exists. Buffering keeps at least 15 s and
     * at most 30 s, needs 2.5 s to start and 5 s to resume after a stall, and allocates in 64 KiB
     * segments. The new player renders into textureView, starts per shouldAutoPlay ||
     * playRequested, reports to this view, and gets the startMuted state.
     */
    public void initPlayer() {
        if (!isInEditMode()) {
            if (player == null) {

                trackSelector = new DefaultTrackSelector();
                player = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultRenderersFactory(getContext()), trackSelector, new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 65536)).setBufferDurationsMs(15 * 1000, 30 * 1000, 2500, 5000).build());
                if (textureView == null) {
                    Logger.infoObject(this, "Texture view is null!");
                }
                player.setVideoTextureView(textureView);
                player.setPlayWhenReady(shouldAutoPlay || playRequested);
                player.addListener(this);
                player.addVideoListener(this);
                setVolumeMuted(startMuted);
            }

        }
    }

    /**
     * Mutes by turning off every audio renderer through the track selector's parameters. Without a
     * player only the flag and controls change.
     */
    public void setVolumeMuted(boolean muted) {
        this.muted = muted;
        updateControls();
        if ((player != null) && (trackSelector != null)) {

            for (int i = 0; i < player.getRendererCount(); i++) {
                if (player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                    trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(i, muted));
                }
            }
        }
    }

    /**
     * Hides the surface and drops the track selector too, so setVolumeMuted does nothing until
     * initPlayer runs again.
     */
    private void releasePlayer() {
        if (!isInEditMode()) {
            textureView.setVisibility(INVISIBLE);
            trackSelector = null;

            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    private void setHasRoundedCorners(boolean flag) {
        if (roundedCornersView != null) {
            roundedCornersView.setHasRoundedCorners(flag);
        }
    }

    /**
     * Acts only on a change, and the first call always counts. Adds the navigation-bar height to
     * the bottom spacer and the transcription margin when fullscreen with a visible bar. Example:
     * bottom margin 20 and bar height 126; going fullscreen gives 20 − 0 + 126 = 146, and leaving
     * gives 146 − 126 + 0 = 20.
     */
    private void setIsFullscreen(boolean fullScreen) {
        boolean stateChanged = (fullscreen == null) || ((fullscreen != fullScreen));
        if (stateChanged) {
            fullscreen = fullScreen;
            setHasRoundedCorners(!fullScreen);
            updateNewMessageBorder();

            if (softNavSpace != null) {
                RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) softNavSpace.getLayoutParams();
                if (fullScreen && DisplayUtils.isNavigationBarVisible(getContext())) {
                    navParams.height = DisplayUtils.getNavigationBarHeight(getContext());
                } else {
                    navParams.height = 0;
                }
                softNavSpace.setLayoutParams(navParams);
            }
            int navMargin = (fullScreen && DisplayUtils.isNavigationBarVisible(getContext())) ? DisplayUtils.getNavigationBarHeight(getContext()) : 0;
            if ((transcriptionContainer != null) && (navMargin != transcriptionNavMargin)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transcriptionContainer.getLayoutParams();
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin - transcriptionNavMargin + navMargin);
                transcriptionNavMargin = navMargin;
                transcriptionContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Does not mute itself; it only posts a RefreshEvent on the bus.
     */
    @Optional
    @OnClick(R.id.volume_mute_button)
    void clickedVolumeMutedButton() {
        EventBus.getInstance().post(new RefreshEvent());
    }

    @Optional
    @OnClick(R.id.pause_button)
    void clickedPauseButton() {
        // An explicit pause, then the buttons are swapped at once instead of waiting for
        // updateControls.
        Logger.info("Clicked pause Button");
        if (!isPaused()) {
            pausePlayback(true);
            pauseButton.setVisibility(INVISIBLE);
            playButton.setVisibility(VISIBLE);
        }
    }

    @Optional
    @OnClick(R.id.play_button)
    void clickedPlayButton() {
        // replayOrResume may leave the player stopped. Example: with repeat on, resetPlayback
        // seeks and sets playRequested but not playWhenReady, so isPaused is still true and
        // resumePlayback starts it.
        Logger.info("Clicked play Button");
        replayOrResume();
        if (isPaused()) {
            resumePlayback(true);
            playButton.setVisibility(INVISIBLE);
            pauseButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Accepted only when the id bound last equals the current message's id, and there is no file
     * yet, the path differs, there is no player, or the player is not playing. The same file
     * delivered again during playback is ignored.
     */
    public void setVideoFile(@NonNull
            File videoFile) {

        Logger.infoObject(this, "setVideoFile: {} current: {}", videoFile, this.videoFile);
        Logger.infoObject(this, "player is null: {} player.getPlayWhenReady(): {}", player == null, (player != null) && player.getPlayWhenReady());

        if ((lastLoadedMediaId != null) && (message != null) && lastLoadedMediaId.equals(message.getId())
                && ((this.videoFile == null) || (!this.videoFile.getAbsolutePath().equals(videoFile.getAbsolutePath())) || (player==null) || (!player.getPlayWhenReady()))) {
            this.videoFile = videoFile;
            prepareFile(videoFile);
        } else {
            Logger.infoObject(this, "Not setting video file");
        }
    }

    public boolean getShouldRepeat() {
        return shouldRepeat;
    }

    public void setShouldRepeat(boolean shouldRepeat) {
        this.shouldRepeat = shouldRepeat;
        updateControls();
    }

    /**
     * The loading bar's visibility and fill are set together.
     */
    public void setLoadingProgress(boolean visible, float progress) {
        progressBar.setVisibility(visible ? View.VISIBLE : INVISIBLE);
        progressBar.setProgress(progress);
    }

    public void setNumberOfVideos(int numberOfVideos) {
        if (videoProgressBar != null) {
            videoProgressBar.setSegmentCount(numberOfVideos);
        }
    }

    public void setNoSpeed(boolean noSpeed) {
        this.noSpeed = noSpeed;
    }

    /**
     * Pauses as an explicit call when playback is requested; otherwise it only sets the request
     * flags through showPoster.
     */
    public void togglePlayback() {
        if (playRequested) {
            pausePlayback(true);
        } else {
            showPoster();
        }
    }

    /**
     * Shows the fetching text and spinner and clears any earlier transcript.
     */
    public void showTranscriptLoading() {
        if (fetchingView != null) {
            fetchingView.setText(R.string.fetching_helpful_transcription);
            fetchingView.setVisibility(VISIBLE);
        }
        if (fetchingProgressView != null) {
            fetchingProgressView.setVisibility(VISIBLE);
        }
        if (transcriptView != null) {
            transcriptView.setText("");
        }
    }
    /**
     * Uses GONE rather than INVISIBLE, so the fetching views stop taking space, then shows the
     * text and registers the transcript view for playback.
     */
    public void showTranscript(String text) {
        if (fetchingView != null) {
            fetchingView.setVisibility(GONE);
        }
        if (fetchingProgressView != null) {
            fetchingProgressView.setVisibility(GONE);
        }
        if (transcriptView != null) {
            transcriptionContainer.setVisibility(VISIBLE);
            transcriptView.setText(text);
            addPlaybackListener(transcriptView);
        }
    }
    /**
     * The fetching text stays visible but now says there is no transcription; the spinner goes
     * away.
     */
    public void showNoTranscript() {
        if (fetchingView != null) {
            fetchingView.setVisibility(VISIBLE);
            fetchingView.setText(R.string.no_transcription);
        }
        if (fetchingProgressView != null) {
            fetchingProgressView.setVisibility(GONE);
        }
        if (transcriptView != null) {
            transcriptView.setText("");
        }
    }

    public void showTranscriptContainer() {
        if (transcriptionContainer != null) {
            transcriptionContainer.setVisibility(VISIBLE);
        }
    }
    public void hideTranscriptContainer() {
        if (transcriptionContainer != null) {
            transcriptionContainer.setVisibility(INVISIBLE);
        }
    }

    public void showFullScreenProgress() {
        if (fullScreenProgressBar != null) {
            fullScreenProgressBar.setVisibility(VISIBLE);
        }
    }

    public void hideFullScreenProgress() {
        if (fullScreenProgressBar != null) {
            fullScreenProgressBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Only makes one button visible and never hides the other; hidePlayPauseButtons is needed
     * first for a clean swap.
     */
    public void updatePlayPauseButtons() {
        if ((pauseButton != null) && (playButton != null)) {
            if (isPaused()) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hidePlayPauseButtons() {
        if ((pauseButton != null) && (playButton != null)) {
            pauseButton.setVisibility(INVISIBLE);
            playButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled view shows its image and video at 15% alpha.
        float value = enabled ? 1.0f : 0.15f;
        imageView.setAlpha(value);
        textureView.setAlpha(value);
    }

    /**
     * Retry posts an ActionNotice and delete posts a ProfileNotice for the current message; both
     * do nothing without one.
     */
    @Optional
    @OnClick(R.id.tap_to_retry_button)
    void retryButtonClicked() {
        if (message != null) {
            EventBus.getInstance().post(new ActionNotice(message));
        }
    }

    @Optional
    @OnClick(R.id.tap_to_delete_button)
    void deleteButtonClicked() {
        if (message != null) {
            EventBus.getInstance().post(new ProfileNotice(message));
        }
    }

    /**
     * With null, this view lets go of its player without releasing it: it removes its listeners,
     * drops the reference and clears its state. Otherwise it takes the other view's player,
     * selector and playback state, and points video output at its own surface. Afterwards both
     * views refer to the same player object.
     */
    public void copyStateFrom(@Nullable MessageView messageView) {

        if (messageView == null) {
            if (player != null) {
                player.removeListener(this);
                player.removeVideoListener(this);
            }
            if (messageProgressBar != null) {
                messageProgressBar.setVisibility(INVISIBLE);
                removePlaybackListener(messageProgressBar);
            }
            if (fullScreenProgressBar != null) {
                fullScreenProgressBar.setVisibility(INVISIBLE);
                removePlaybackListener(fullScreenProgressBar);
            }
            player = null;
            trackSelector = null;
            message = null;
            messageId = null;
            type = null;
            playRequested = false;
            shouldRepeat = false;

            cancelSubscriptions();

            textureView.setVisibility(INVISIBLE);
        } else {
            if (messageView.player==null) {
                Logger.infoObject(this, "Copy's player was null");
                messageView.initPlayer();
                // A player created for the source view here is told to play at once.
                messageView.player.setPlayWhenReady(true);
            }
            player = messageView.player;
            trackSelector = messageView.trackSelector;

            message = messageView.message;
            messageId = messageView.messageId;
            type = messageView.type;
            playRequested = messageView.playRequested;
            shouldRepeat = messageView.shouldRepeat;
            fullscreen = messageView.fullscreen;
            videoFile = messageView.videoFile;

            if (hasVideo()) {
                loadImage(getThumbnailUrl());

                if (messageProgressBar != null) {
                    updateProgressBar(messageProgressBar);
                    messageProgressBar.setVisibility(View.VISIBLE);
                    addPlaybackListener(messageProgressBar);
                }
                if (fullScreenProgressBar != null) {
                    updateProgressBar(fullScreenProgressBar);
                    fullScreenProgressBar.setVisibility(View.VISIBLE);
                    addPlaybackListener(fullScreenProgressBar);
                }

                if (player != null) {
                    player.addListener(this);
                    player.addVideoListener(this);
                    // setVideoTextureView moves the video output from the source view's surface to
                    // this one.
                    player.setVideoTextureView(textureView);
                    textureView.invalidate();
                }
                // Copies the source's surface visibility, so a playing video stays visible without
                // waiting for a ready event.
                textureView.setVisibility(messageView.textureView.getVisibility());
            } else if (isImageContent()) {
                loadImage(getImageUrl());
            }

            // Starts this view's own message stream, since subscriptions are not copied.
            if (messageId != null) {
                loadMedia(messageId);
            }
        }
    }

    /**
     * Reads the SurfaceTexture's 4×4 transform matrix. It counts as valid when both diagonal scale
     * entries are ±1. A flip is a scale of −1 with a translation of 1, as in a horizontal mirror
     * where m[0] is −1 and m[12] is 1. Without a surface texture yet, nothing is stored and a
     * later call tries again.
     */
    public void updateSurfaceTransform() {
        if ((player != null) && ((transformValid == null) || (flippedHorizontally == null) || (flippedVertically == null))) {
            float[] m = new float[16];
            // get value from SurfaceTexture
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            if (surfaceTexture != null) {
                surfaceTexture.getTransformMatrix(m);

                if (Math.abs(m[matrixIndex(0,0)]) == 1.0f && Math.abs(m[matrixIndex(1,1)]) == 1.0f) {
                    transformValid = true;
                    flippedHorizontally = (m[matrixIndex(0,0)] == -1.0f) && (m[matrixIndex(3,0)] == 1.0f);
                    flippedVertically = (m[matrixIndex(1,1)] == -1.0f) && (m[matrixIndex(3,1)] == 1.0f);
                } else {
                    transformValid = false;
                    flippedHorizontally = false;
                    flippedVertically = false;
                }
            }
        }
    }

    /**
     * Flat index into the 16-value array: (0,0)→0, (1,1)→5, (3,0)→12, (3,1)→13. Entries 12 and 13
     * hold the x and y translation in the column-major array that getTransformMatrix fills.
     */
    private int matrixIndex(int row, int col) {
        return row * 4 + col;
    }

    @Nullable
    public Message getMessage() {
        return message;
    }

    @Nullable
    public String getMessageId() {
        return messageId;
    }

    /**
     * The argument only affects the next player initPlayer creates; the current state is muted at
     * once with true whatever the argument.
     */
    public void setStartMuted(boolean mute) {
        startMuted = mute;
        setVolumeMuted(true);
    }

    public boolean isAutoPlayEnabled() {
        return shouldAutoPlay;
    }

    public void setShouldAutoPlay(boolean shouldAutoPlay) {
        this.shouldAutoPlay = shouldAutoPlay;
    }

    /**
     * Decodes the file in the calling thread and shows the cover view.
     */
    public void setCoverImage(File file) {
        if (coverImageView != null) {
            coverImageView.setVisibility(VISIBLE);
            coverImageView.setImageDrawable(BitmapDrawable.createFromPath(file.getAbsolutePath()));
        }
    }

    /**
     * A null fullscreen, before any measure or setFullscreen, counts as not fullscreen.
     */
    public boolean isFullscreen() {
        return (fullscreen != null) && (fullscreen);
    }
}
