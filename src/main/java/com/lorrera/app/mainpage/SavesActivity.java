package com.lorrera.app.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.connector.event.CountEvent;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.saves.SavesAdapter;
import com.lorrera.app.saves.SavesRegistry;
import com.lorrera.app.utils.StringUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The user's saved messages, searchable by sender name and keywords. SavesRegistry.refresh stores
 * them from the server under the saves thread, which this screen observes; a tap on a video or
 * picture opens it full screen.
 */
public class SavesActivity extends StatusBarActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.title)
    TextView navigationBarTextView;
    @BindView(R.id.search_bar_text_view)
    EditText searchEditText;

    private SavesAdapter adapter;
    private CompositeSubscription subscriptions;

    public static void start(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, SavesActivity.class));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.saves_layout;
    }

    @Override
    protected void onDataReady() {
        subscriptions = new CompositeSubscription();
        adapter = new SavesAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        navigationBarTextView.setText(R.string.saves_title);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SavesRegistry.refresh(this);

        subscriptions.add(VideoRepository.getInstance(this)
                .observeByThreadId(SavesRegistry.SAVES_TYPE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber(this, "Saves") {
                    @Override
                    public void onNext(Object o) {
                        showSaves((List<Message>) o);
                    }

                    public void showSaves(List<Message> messages) {
                        super.onNext(messages);
                        adapter.setVideos(messages);
                        // A search in progress is run again over the new list.
                        String query = searchEditText.getText().toString();
                        if (StringUtils.isNotBlank(query)) {
                            adapter.filter(query);
                        }
                    }
                }));

        subscriptions.add(EventBus.getInstance().getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber(this, "EventBus") {
                    @Override
                    public void onNext(Object o) {
                        handleEvent((BaseEvent) o);
                    }

                    public void handleEvent(BaseEvent event) {
                        super.onNext(event);
                        // The adapter posts how many saves match a search; a blank search shows the
                        // plain title again.
                        if (event instanceof CountEvent) {
                            CountEvent countEvent = (CountEvent) event;
                            if (StringUtils.isNullOrBlank(countEvent.text)) {
                                navigationBarTextView.setText(R.string.saves_title);
                            } else {
                                navigationBarTextView.setText(getString(R.string.saves_search_count, countEvent.count));
                            }
                        }
                    }
                }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        subscriptions.clear();
    }

    @OnClick(R.id.back_button)
    void backButton() {
        onBackPressed();
    }
}
