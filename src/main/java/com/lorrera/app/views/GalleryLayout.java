/*
 * A photo library panel holding a top bar, a photo grid and an opaque backing view; ButterKnife
 * binds the fields for these once inflation finishes. When the panel is attached to a window, it
 * sizes the backing view and installs a PhotoLibraryAdapter, building one on an IO thread if none
 * is held yet. show makes the panel visible and posts an opened event on the EventBus. It also
 * installs a grid scroll listener that fades the top bar in, fades an optional view out and moves
 * an optional parallax view as the grid scrolls. hide makes the panel GONE and resets the parallax
 * view, and the close button posts a LibraryClosedEvent.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.camerakit.PhotoLibraryAdapter;
import com.lorrera.app.events.LibraryClosedEvent;
import com.lorrera.app.events.LibraryOpenedEvent;
import com.lorrera.app.utils.DisplayUtils;

import java.util.Dictionary;
import java.util.Hashtable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Layout for photo library grid view.
 */
public class GalleryLayout extends RelativeLayout {

    @BindView(R.id.photo_library_top_bar)
    LinearLayout photoLibraryTopBar;

    @BindView(R.id.photo_library_grid_view)
    GridView photoLibraryGridView;

    @BindView(R.id.background_opaque_view)
    View backgroudOpaqueView;

    @Nullable
    private View parallaxView;

    /**
     * Set by show or by the background load; when it is already set on attach, it is used directly
     * instead of building a new one.
     */
    @Nullable
    public PhotoLibraryAdapter photoLibraryAdapter;

    /**
     * Held so that a load still running when the view detaches can be unsubscribed.
     */
    private Subscription loadSubscription;

    public static
    @NonNull
    GalleryLayout inflate(ViewGroup parent) {
        // With attachToRoot true, inflate returns the parent, so the new panel has to be looked up
        // by id inside it.
        return (GalleryLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_layout, parent, true)
                .findViewById(R.id.photo_library_layout);
    }

    public GalleryLayout(Context context) {
        this(context, null);
    }

    public GalleryLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must follow inflation of the children; the bound fields are null before this.
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The opaque backing view's height comes from the adapter's bottom-space value for this
        // context.
        int height = PhotoLibraryAdapter.getBottomSpace(getContext());
        ViewGroup.LayoutParams params = backgroudOpaqueView.getLayoutParams();
        params.height = height;
        backgroudOpaqueView.setLayoutParams(params);
        if (photoLibraryAdapter != null) {
            photoLibraryGridView.setAdapter(photoLibraryAdapter);
        } else {
            // Builds the adapter off the main thread on the IO scheduler, then sets it on the grid
            // and stores it back on the main thread, where view changes are allowed.
            loadSubscription = Observable.just(getContext())
                    .subscribeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return createAdapter((Context)o);
                        }

                        public PhotoLibraryAdapter createAdapter(Context context) {
                            return new PhotoLibraryAdapter(getContext());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new LoggingSubscriber<PhotoLibraryAdapter>(this, "Photo loader") {
                                @Override
                                public void onNext(PhotoLibraryAdapter photoLibraryAdapter) {
                                    onPhotoLibraryLoaded(photoLibraryAdapter);
                                }

                                public void onPhotoLibraryLoaded(
                                        PhotoLibraryAdapter photoLibraryAdapter) {
                                    super.onNext(photoLibraryAdapter);
                                    photoLibraryGridView.setAdapter(photoLibraryAdapter);
                                    // Stored after installing, so later attaches and scroll
                                    // callbacks reuse this adapter.
                                    GalleryLayout.this.photoLibraryAdapter = photoLibraryAdapter;
                                }
                            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadSubscription != null) {
            // Stops delivery of a load that has not finished, so the grid is not touched after
            // detaching.
            loadSubscription.unsubscribe();
        }
    }

    @OnClick(R.id.close_media_library_button)
    public void closePhotoLibraryClicked() {
        EventBus.getInstance().post(new LibraryClosedEvent());
    }

    public void show(@Nullable final View fadeView, @Nullable final View parallax,
            @Nullable PhotoLibraryAdapter adapter) {
        // The parallax view is remembered so hide can reset its translation.
        parallaxView = parallax;
        // A null adapter keeps the one already held.
        if (adapter != null) {
            photoLibraryAdapter = adapter;
        }
        EventBus.getInstance().post(new LibraryOpenedEvent());
        setVisibility(VISIBLE);
        // The top bar starts fully transparent and is faded in by the scroll listener below.
        photoLibraryTopBar.setAlpha(0.0f);
        photoLibraryTopBar.getTop();
        photoLibraryGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // i is the first visible position; nothing happens until an adapter exists.
                if (photoLibraryAdapter != null) {
                    View firstVisibleChild = photoLibraryAdapter.getCachedView();
                    if (firstVisibleChild != null && parallax != null) {
                        Rect rect = new Rect();
                        firstVisibleChild.getGlobalVisibleRect(rect);
                        // Moves the parallax view so its bottom follows the visible bottom of the
                        // adapter's cached view, shifted up by the status bar height.
                        parallax.setTranslationY(-(parallax.getBottom() - rect.bottom)
                                - DisplayUtils.getStatusBarHeight(getContext()));
                    }
                    // Fade fraction: the scroll within the first visible row plus one cell size
                    // per three positions above it, divided by the double cell size. For example,
                    // with cell size 100, double cell size 200, i = 3 and offset 40, (40 + 100) /
                    // 200 = 0.7, so the top bar gets alpha 0.7 and fadeView 0.3.
                    float offsetPercentage = (float) (getScrollOffset(absListView)
                            + (i / 3)
                            * photoLibraryAdapter.getCellSize())
                            / photoLibraryAdapter.getDoubleCellSize();
                    if (offsetPercentage > 1) {
                        offsetPercentage = 1;
                    }
                    offsetPercentage = Math.max(0, Math.min(1.0f, offsetPercentage));
                    // From position six onward, the top bar is fully shown whatever the offset.
                    if (i >= 6) {
                        offsetPercentage = 1.0f;
                    }
                    if (fadeView != null) {
                        fadeView.setAlpha(1 - offsetPercentage);
                    }
                    photoLibraryTopBar.setAlpha(offsetPercentage);
                }
            }

            // Returns how far the first visible child's top sits above the list's top; for
            // example, a child top of -40 gives 40, and a list with no children gives 0.
            private int getScrollOffset(AbsListView view) {
                View child = view.getChildAt(0);
                int top = 0;

                if (child != null) {
                    Dictionary<Integer, Integer> map = new Hashtable<>();
                    top = -child.getTop();
                    map.put(view.getFirstVisiblePosition(), child.getHeight());
                    for (int i = 0; i < view.getFirstVisiblePosition(); ++i) {
                        if (map.get(i) != null) {
                            top += map.get(i);
                        }
                    }
                }
                return top;
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
        // Puts the parallax view back to its laid-out position.
        if (parallaxView != null) {
            parallaxView.setTranslationY(0);
        }
    }
}
