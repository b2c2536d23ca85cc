/*
 * Plays a looping video with ExoPlayer on a TextureView under a title, with a placeholder image
 * that is hidden once the first frame is drawn. Each constructor subscribes to the app EventBus,
 * and a VideoStopEvent releases the player; detaching from the window releases the player and ends
 * the subscription. Views are bound in onFinishInflate, so setVideo, which builds a fresh player
 * on every call, works only after inflation. player is null whenever none is held, and every
 * release path stops, releases and nulls it.
 */
package com.lorrera.app.login;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.events.BaseEvent;

import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class SignInVideoView extends RelativeLayout {

    @BindView(R.id.video_view)
    public TextureView videoView;

    @BindView(R.id.title)
    public TextView titleView;

    @BindView(R.id.image_view)
    ImageView imageView;

    /**
     * Public and nullable; it becomes null after each release, so callers must check it.
     */
    public SimpleExoPlayer player;

    /**
     * Created in every constructor, which are the only places this view subscribes to the bus.
     */
    CompositeSubscription subscriptions;

    private String videoUrl;
    private String title;
    private int placeholderId;

    public SignInVideoView(Context context) {
        super(context);
        subscribeToEvents();
    }

    public SignInVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        subscribeToEvents();
    }

    public SignInVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        subscribeToEvents();
    }

    private void subscribeToEvents() {
        subscriptions = new CompositeSubscription();
        subscriptions.add(EventBus.getInstance().getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber(this, "EventBus") {
                    @Override
                    public void onNext(Object object) {
                        // Every object on the bus is cast to BaseEvent, so posting any other type
                        // throws ClassCastException here.
                        handleEvent((BaseEvent)object);
                    }

                    public void handleEvent(BaseEvent baseEvent) {
                        super.onNext(baseEvent);

                        // Release the player when playback should stop; a later stop finds it
                        // already released.
                        if (baseEvent instanceof VideoStopEvent && player != null) {
                            player.stop();
                            player.release();
                            player.clearVideoSurface();
                            player = null;
                        }
                    }
                }));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (player != null) {
            player.stop();
            player.release();
            player.clearVideoSurface();
            player = null;
        }

        // unsubscribe leaves the composite closed and nothing subscribes again, so a view
        // reattached later no longer receives VideoStopEvent.
        subscriptions.clear();
        subscriptions.unsubscribe();
    }

    /**
     * Both values are stored before startPlayback reads them; a later call replaces the current
     * player.
     */
    public void setVideo(String title, String videoUrl) {
        this.videoUrl = videoUrl;
        this.title = title;

        startPlayback();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

    }

    private void startPlayback() {

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The video area is a square as wide as the screen: on a 1080-pixel-wide display it
        // becomes 1080 by 1080.
        float squareSize = metrics.widthPixels;

        videoView.getLayoutParams().height = (int)squareSize;
        videoView.getLayoutParams().width = (int)squareSize;

        titleView.setText(title);

        // Releasing the old player first keeps at most one player alive per view.
        if (player != null) {
            player.stop();
            player.release();
            player.clearVideoSurface();
            player = null;
        }

        // Buffer settings: at least 15 s and at most 30 s buffered, with playback starting after
        // 2.5 s and resuming after a rebuffer at 5 s.
        player = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultRenderersFactory(getContext()), new DefaultTrackSelector(), new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE)).setBufferDurationsMs(15000, 30000, 2500, 5000).build());
        player.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onVideoSizeChanged(int w, int h, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame() {
                // Hide the placeholder image shortly after the first video frame is drawn
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.GONE);
                    }
                }, 150);
            }
        });

        // Loops the single source indefinitely, so playback ends only through a release.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setVideoTextureView(videoView);

        prepare(player, videoUrl);

        // Playback then begins by itself once enough data is buffered.
        player.setPlayWhenReady(true);
    }

    public void prepare(SimpleExoPlayer exoPlayer, String url) {

        // The handler on the main looper makes onLoadError run on the UI thread; load errors are
        // reported and logged but not retried.
        exoPlayer.prepare(new ExtractorMediaSource(Uri.parse(url),
                new DefaultDataSourceFactory(getContext(), "Acme"), new DefaultExtractorsFactory(),
                new Handler(Looper.getMainLooper()), new ExtractorMediaSource.EventListener() {
            @Override
            public void onLoadError(IOException error) {
                com.crash.reporting.CrashReporter.logException(error);
                Logger.error("onLoadError", error);
            }
        }));
    }

    /**
     * Works apart from the player; once the first frame has hidden imageView, a placeholder set
     * later stays invisible.
     */
    public void setPlaceholder(@DrawableRes int imageId) {
        Glide.with(getContext())
                .load(imageId)
                .apply(new RequestOptions()
                        .centerCrop())
                .into(imageView);
    }
}
