/*
 * A view with a GIF search field above a three-column GIF grid that loads trending GIFs when
 * attached and searches on each text change. onFinishInflate must run first: it binds the views
 * and creates the adapter and the CompositeSubscription that each request joins, and detaching
 * unsubscribes them all. Requests run on RemoteRepository.networkScheduler and deliver on the main
 * thread, where trending results show only while the search term is empty and a search result
 * shows only if its query still matches the field. A tap posts a GifEvent on the shared EventBus.
 */
package com.lorrera.app.video.giphy;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.video.events.GifEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class GiphyListLayout extends RelativeLayout implements GifSelectedListener {
    public GiphyListAdapter adapter;
    private List<GiphyGif> gifs = new ArrayList();
    @BindView(R.id.gif_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.search_text_view)
    EditText searchGifEditView;
    /**
     * Starts empty so the first trending response is displayed.
     */
    private String searchTerm = "";
    private CompositeSubscription subscriptions;

    public GiphyListLayout(Context context) {
        super(context);
    }

    public GiphyListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiphyListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @OnTextChanged(R.id.search_text_view)
    void changedSearchTerm() {
        // Each keystroke fires a new request; clearing the field searches for the empty string
        // rather than restoring the stored trending list.
        this.searchTerm = searchGifEditView.getText().toString();
        searchGifs(this.searchTerm);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        this.adapter = new GiphyListAdapter(getContext());
        // The layout receives taps itself and relays them through onGifSelected.
        this.adapter.setSelectionListener(this);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        this.recyclerView.setAdapter(this.adapter);
        // Must exist before attachment, since getTrendingGifs and searchGifs add to it.
        this.subscriptions = new CompositeSubscription();
    }

    private void getTrendingGifs() {
        this.subscriptions.add(ApiClients.getGiphyApi().getTrending().cache().subscribeOn(RemoteRepository.networkScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object response) {
                handleResponse((GiphyGifListResponse) response);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable error) {
                Logger.info("!");
            }

            public void handleResponse(GiphyGifListResponse response) {
                if (response.data != null) {
                    // The trending list is stored even during a search but displayed only while
                    // searchTerm is empty.
                    GiphyListLayout.this.gifs = response.data;
                    if (GiphyListLayout.this.searchTerm.length() == 0) {
                        GiphyListLayout.this.adapter.setGifs(GiphyListLayout.this.gifs);
                    }
                }
            }
        }));
    }

    private void searchGifs(final String query) {
        this.subscriptions.add(ApiClients.getGiphyApi().search(query).cache().subscribeOn(RemoteRepository.networkScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object response) {
                handleResponse((GiphyGifListResponse) response);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable error) {
                Logger.info("!");
            }

            // Ignore results for a query that no longer matches the search field.
            public void handleResponse(GiphyGifListResponse response) {
                // The check uses the field's text at delivery time, so a response for "ca" that
                // arrives after the field reads "cat" is dropped.
                if (response.data != null && query.equals(GiphyListLayout.this.searchGifEditView.getText().toString())) {
                    List<GiphyGif> displayedGifs = response.data;
                    GiphyListLayout.this.adapter.setGifs(displayedGifs);
                }
            }
        }));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getTrendingGifs();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear unsubscribes pending requests but leaves the container usable for a later
        // reattach.
        this.subscriptions.clear();
    }

    public static int computeGifHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Returns 40% of the display height, e.g. 768 px on a 1920-px-tall display.
        return (int) (((float) height) * 0.4);
    }

    @Override
    public void onGifSelected(GiphyGif gif) {
        // Forwards the tapped gif to EventBus subscribers wrapped in a GifEvent.
        EventBus.getInstance().post(new GifEvent(gif));
    }
}
