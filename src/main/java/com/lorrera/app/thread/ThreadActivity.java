/*
 * Drives one message thread screen: it shows the thread's messages in a scrolling list, sends
 * text, GIFs and camera or gallery media, and reacts to events posted on the app-wide EventBus.
 * Data arrives through RxJava subscriptions. BucketTable gives thread metadata for the header and
 * unread flag, ThreadPager gives pages of SyncRecord rows for MessageAdapter, and a scroll
 * listener asks for older or newer pages and marks messages seen after they stay visible for a
 * second. Subscriptions are added to two CompositeSubscriptions that onPause clears and onResume
 * fills again, so every observer is tied to the resumed period. The text field keeps a list of
 * @mentions with character offsets that the TextWatcher and the mention methods must keep in step
 * with the text.
 */
package com.lorrera.app.thread;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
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
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.analytics.MessagingEvent;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.SyncRecord;
import com.lorrera.app.bucket.ThreadPager;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.cache.SeenStatus;
import com.lorrera.app.camerakit.CameraHelper;
import com.lorrera.app.camerakit.ItemSelectedEvent;
import com.lorrera.app.camerakit.PhotoLibraryAdapter;
import com.lorrera.app.camerakit.utils.MediaFiles;
import com.lorrera.app.employee.EmployeeProfileDialog;
import com.lorrera.app.events.ActionDialogDismissedEvent;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.CameraErrorEvent;
import com.lorrera.app.events.CueCardRequestEvent;
import com.lorrera.app.events.LibraryClosedEvent;
import com.lorrera.app.events.LikeEvent;
import com.lorrera.app.events.MediaUpdatedEvent;
import com.lorrera.app.events.OpenCameraEvent;
import com.lorrera.app.events.PrivateSendEvent;
import com.lorrera.app.media.ImagePreviewActivity;
import com.lorrera.app.media.MediaFile;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.MediaIdsSet;
import com.lorrera.app.models.MediaReaction;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.Mention;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.models.User;
import com.lorrera.app.models.Video;
import com.lorrera.app.saves.MediaSave;
import com.lorrera.app.thread.adapter.MentionAdapter;
import com.lorrera.app.thread.adapter.MentionClickListener;
import com.lorrera.app.thread.adapter.MessageAdapter;
import com.lorrera.app.thread.adapter.MessageLayout;
import com.lorrera.app.thread.events.CloseEvent;
import com.lorrera.app.thread.events.DeleteEvent;
import com.lorrera.app.thread.events.ReactionEvent;
import com.lorrera.app.thread.events.ReplyEvent;
import com.lorrera.app.thread.events.ShareEvent;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.Analytics;
import com.lorrera.app.utils.CollectionUtils;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.KeyboardUtils;
import com.lorrera.app.utils.PermissionUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.RectPool;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.EditTranscriptionActivity;
import com.lorrera.app.video.MediaService;
import com.lorrera.app.video.MessageDetailActivity;
import com.lorrera.app.video.VideoCueCardActivity;
import com.lorrera.app.video.VideoPreviewActivity;
import com.lorrera.app.video.VideoRecipientActivity;
import com.lorrera.app.video.events.EmptyEvent;
import com.lorrera.app.video.events.GifEvent;
import com.lorrera.app.video.events.IdEvent;
import com.lorrera.app.video.events.MessageEvent;
import com.lorrera.app.video.events.QueryEvent;
import com.lorrera.app.video.events.RefreshEvent;
import com.lorrera.app.video.events.TextEvent;
import com.lorrera.app.video.events.TitleEvent;
import com.lorrera.app.video.events.UrlEvent;
import com.lorrera.app.video.giphy.GiphyGif;
import com.lorrera.app.video.giphy.GiphyListLayout;
import com.lorrera.app.video.info.EmployeeEvent;
import com.lorrera.app.video.info.ThreadHeaderLayout;
import com.lorrera.app.video.info.ThreadInfoActivity;
import com.lorrera.app.video.info.ThreadUpdatedEvent;
import com.lorrera.app.video.notices.ActionNotice;
import com.lorrera.app.video.notices.AudioNotice;
import com.lorrera.app.video.notices.ImageNotice;
import com.lorrera.app.video.notices.LinkNotice;
import com.lorrera.app.video.notices.ProfileNotice;
import com.lorrera.app.video.notices.VideoNotice;
import com.lorrera.app.views.AnimationEndListener;
import com.lorrera.app.views.CameraRecordButtonView;
import com.lorrera.app.views.CameraView;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.GalleryLayout;
import com.lorrera.app.views.ShareMenuDialog;
import com.lorrera.app.views.SlideUpLayout;
import com.lorrera.app.views.ThreadActionDialog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the mention list's click listener, so picking a suggestion calls onEmployeeSelected, and
 * as a slide-up hide listener whose callback here does nothing.
 */
public class ThreadActivity extends StatusBarActivity implements MentionClickListener, SlideUpLayout.HideListener {
	/**
	 * REQUEST_CAPTURE tags image previews whose result scrolls to the returned media id,
	 * REQUEST_PERMISSION tags the storage request for downloads, and REQUEST_COMPOSE tags a result
	 * that refocuses the message field.
	 */
	private static final int REQUEST_CAPTURE = 1;
	private static final int REQUEST_PERMISSION = 2;
	private static final int REQUEST_COMPOSE = 3;
	public static final int PAGE_SIZE = 20;

	/**
	 * Intent extra keys written by start and read back in onCreate; the record-on-start flag is
	 * read again in onCameraStopped.
	 */
	private static final String KEY_THREAD_ID = "KEY_THREAD_ID";
	private static final String KEY_MSG_ID = "KEY_MSG_ID";
	private static final String KEY_RECORD_ON_START_ID = "KEY_RECORD_ON_START_ID";
	private MessageAdapter messageAdapter;

	@BindView(R.id.upload_icon)
	AppCompatImageView cameraRollButton;
	/**
	 * Both composites are cleared in onPause. activitySubscriptions gets the timers for the unread
	 * flag and the seen marks, and viewSubscriptions gets the data, network and event bus streams.
	 */
	private CompositeSubscription viewSubscriptions;
	private CompositeSubscription activitySubscriptions;
	private ThreadPager threadDataSource;
	/**
	 * Pending seen-mark timers keyed by message id, so each visible message is scheduled at most
	 * once until onPause empties the map.
	 */
	private Map<String, Subscription> videoSubscriptions = new HashMap<>();
	/**
	 * Thread members from the latest bucket emission; the mention suggestions are filtered from
	 * this list.
	 */
	private List<Employee> employees = new ArrayList<>();
	private MentionAdapter mentionsAdapter;
	@BindView(R.id.zoomed_view_layout)
	ZoomedViewLayout zoomedViewLayout;
	@BindView(R.id.recycler_view)
	RecyclerView recyclerView;
	@BindView(R.id.mentions_recycler_view)
	RecyclerView mentionsRecyclerView;
	@BindView(R.id.search_text_view)
	EditText searchField;
	@BindView(R.id.text_message_container)
	ViewGroup textMessageContainer;
	@BindView(R.id.text_field)
	EditText textField;
	@BindView(R.id.send_button)
	CustomFontTextView sendButton;
	@BindView(R.id.send_button_container)
	RelativeLayout sendButtonContainer;
	@BindView(R.id.back_button)
	View backButton;
	@BindView(R.id.settings_button)
	ImageView settingsButton;
	@BindView(R.id.gif_icon)
	ImageView gifButton;
	@BindView(R.id.gif_preview_container)
	ViewGroup gifPreviewContainer;
	@BindView(R.id.gif_preview_image_view)
	ImageView gifPreviewImageView;
	@Nullable
	@BindView(R.id.fab_camera)
	CameraRecordButtonView fabCamera;
	@BindView(R.id.unread_flag)
	ViewGroup unreadFlag;
	@BindView(R.id.unread_flag_count)
	CustomFontTextView unreadFlagCount;
	@BindView(R.id.contents)
	ViewGroup contentsViewGroup;
	@BindView(R.id.header)
	ThreadHeaderLayout threadHeaderLayout;
	@BindView(R.id.camera_view)
	CameraView cameraView;
	private LinearLayoutManager layoutManager;
	private MessageScrollListener scrollListener;
	/**
	 * Read from the intent in onCreate. The value "saves" hides the settings button and header
	 * views and skips adapter updates and latest-page fetches.
	 */
	private String threadId;
	private boolean isGroupThread;
	@NonNull
	private String recipientName = "";
	/**
	 * Built on an io thread in onCreate and stays null until that work delivers it.
	 */
	private PhotoLibraryAdapter cameraRollLoader;
	@Nullable
	private GalleryLayout galleryLayout;
	/**
	 * Views hidden by loadThread when the thread is "saves".
	 */
	@Nullable
	@BindViews({ R.id.header, R.id.fab_camera })
	List<View> goneForSaves;
	/**
	 * Optional message to open the thread at; the first page load starts from it.
	 */
	@Nullable
	private String messageId;
	/**
	 * Set when a message detail screen is opened, so onResume can post a ReactionEvent for that
	 * message once and then clear it.
	 */
	private String detailMessageId;
	/**
	 * Mentions in textField, each with the offset of its '@' and its full text;
	 * refreshMentionSpans drops entries whose text no longer sits at that offset.
	 */
	private List<Mention> mentions = new ArrayList<>();
	/**
	 * Text after the previous change, so afterTextChanged can tell that text got shorter.
	 */
	private String lastText = "";
	/**
	 * Set before setText calls made here, so the TextWatcher callback they trigger skips the span
	 * refresh once and then resets the flag.
	 */
	private boolean ignoreNextTextChange = false;
	@BindView(R.id.gif_list_layout)
	GiphyListLayout gifListLayout;
	/**
	 * When non-null, the send button sends this GIF and ignores any typed text.
	 */
	private GiphyGif pendingGif;
	@BindView(R.id.thread_activity_main_view)
	View mainView;
	/**
	 * Time a field last gained focus; isFocusStale compares against it.
	 */
	private Date lastFocusTime;
	/**
	 * Id of the row on top before an older page loads, so the list can scroll back to it
	 * afterwards.
	 */
	private String firstVisibleMessageId;
	private CameraHelper cameraHelper;
	/**
	 * Result of the cue card screen, reused when a cue card is asked for again; cleared each time
	 * recording starts, stops or finishes.
	 */
	private Intent cueCardIntent;
	/**
	 * Once true, the unread flag is not shown again for the life of the activity.
	 */
	private volatile boolean unreadFlagDismissed;
	/**
	 * Shared mute state applied to every visible video; starts muted and RefreshEvent flips it.
	 */
	private boolean messagesMuted = true;
	/**
	 * Tagged copy of the text with mention markup, compared on each refresh to avoid setting the
	 * same text again.
	 */
	private String lastMentionText = "";
	@BindView(R.id.mentions_list_layout)
	ViewGroup mentionListLayout;
	@BindView(R.id.input_container)
	ViewGroup inputContainer;
	@BindView(R.id.loading_threads_view_foreground)
	View loadingThreadViewForeground;
	@BindView(R.id.loading_threads_background)
	ViewGroup loadingThreadsBackgroundView;
	/**
	 * Current step of the pulsing loading animation, kept so hideLoading can cancel it.
	 */
	@Nullable
	private ObjectAnimator loadingAnimator;
	private AudioManager audioManager;
	/**
	 * Media id waiting on the storage permission; the grant result resumes the download.
	 */
	private String pendingDownloadMediaId;

	/**
	 * Opens the thread with no target message and without starting the camera.
	 */
	public static void start(@NonNull Activity parent, @NonNull String threadId) {
		start(parent, threadId, null, false);
	}

	/**
	 * The message id extra may be null and then the first page loads with no target; recordOnStart
	 * opens the camera at once and closes the screen when the camera stops.
	 */
	public static void start(@NonNull Activity parent, @NonNull String threadId, @Nullable String messageId, boolean recordOnStart) {
		final Intent intent = new Intent(parent, ThreadActivity.class);
		intent.putExtra(KEY_THREAD_ID, threadId);
		intent.putExtra(KEY_MSG_ID, messageId);
		intent.putExtra(KEY_RECORD_ON_START_ID, recordOnStart);
		parent.startActivity(intent);
	}

	@OnClick(R.id.settings_button)
	void settingsButtonPressed() {

		ThreadInfoActivity.start(ThreadActivity.this, threadId);
	}

	@Override
	public boolean drawsUnderNavigationBar() {
		return false;
	}

	@OnClick(R.id.gif_preview_remove_button)
	void clickedRemoveGifPreview() {
		clearGifPreview();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The audio manager is fetched before super.onCreate, so onResume and onPause can request
		// and abandon focus with it.
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thread_activity);
		ButterKnife.bind(this);

		// Created once here; onPause calls clear() rather than unsubscribe(), which leaves both
		// composites usable when onResume adds to them again.
		activitySubscriptions = new CompositeSubscription();
		viewSubscriptions = new CompositeSubscription();

		// The mention adapter gets this activity as its listener, which routes selections to
		// onEmployeeSelected.
		messageAdapter = new MessageAdapter();
		mentionsAdapter = new MentionAdapter(this);
		mentionsAdapter.setListener(this);
		recyclerView.setAdapter(messageAdapter);
		mentionsRecyclerView.setAdapter(mentionsAdapter);
		// With no item animator, each setEmployees call redraws the suggestion rows without change
		// animations.
		mentionsRecyclerView.setItemAnimator(null);

		final Intent intent = getIntent();
		threadId = intent.getStringExtra(KEY_THREAD_ID);

		// A blank thread id is logged and reported to crash reporting and the activity is asked to
		// finish.
		if (StringUtils.isNullOrBlank(threadId)) {
			Logger.formatMessage(this, "Thread id was blank");
			com.crash.reporting.CrashReporter.logException(new RuntimeException("Thread id was blank"));
			finish();
		}

		messageId = intent.getStringExtra(KEY_MSG_ID);
		Logger.infoObject(this, "onCreate with thread, msg: {}, {}", threadId, messageId);
		// The pager is keyed by thread and by the optional target message and supplies every page
		// stream used below.
		threadDataSource = new ThreadPager(this, threadId, messageId);

		// CameraCallbacks routes camera events back into this activity; the helper is bound with
		// the screen height.
		cameraHelper = new CameraHelper(new CameraCallbacks());
		cameraHelper.bindActivity(this, DisplayUtils.getScreenHeight(this));
		cameraHelper.fabCamera.setEnabled(true);
		// With record-on-start, the camera opens without animation and the fab margin is zeroed,
		// as OpenCameraEvent does; the fab only shows when the GIF list is not open.
		boolean recordOnStart = intent.getBooleanExtra(KEY_RECORD_ON_START_ID, false);
		if (recordOnStart) {
			clearFabMargin();
			cameraHelper.animateCameraOpen(false);
			if (fabCamera != null) {
				if (gifListLayout.getVisibility() != View.VISIBLE) {
					fabCamera.setVisibility(View.VISIBLE);
				}
			}
		}

		// The layout manager comes from the XML layout; the cast requires it to be a
		// LinearLayoutManager.
		layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		scrollListener = new MessageScrollListener(layoutManager, messageAdapter);
		recyclerView.addOnScrollListener(scrollListener);

		// Focusing the GIF search hides the input row and camera fab and stretches the GIF list to
		// full height; leaving it restores the row and puts the list back to its normal or hidden
		// height.
		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					lastFocusTime = new Date();
					inputContainer.setVisibility(View.GONE);
					if (fabCamera != null) {
						fabCamera.setVisibility(View.GONE);
					}
					// The cast requires the GIF list's parent to be a LinearLayout.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gifListLayout.getLayoutParams();
					layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					gifListLayout.setLayoutParams(layoutParams);
				} else {
					inputContainer.setVisibility(View.VISIBLE);
					if (fabCamera != null) {
						fabCamera.setVisibility(View.VISIBLE);
					}
					// showGifList recomputes the list height, which undoes the MATCH_PARENT set
					// while searching.
					if (gifListLayout.getVisibility() == View.VISIBLE) {
						showGifList();
					} else {
						hideGifList();
					}
				}
			}
		});

		// Focusing the message field closes the GIF list; losing focus brings back the media
		// buttons and hides the send button.
		textField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					lastFocusTime = new Date();
					hideGifList();
				} else {
					sendButtonContainer.setVisibility(View.GONE);
					if (gifListLayout.getVisibility() != View.VISIBLE) {
						fabCamera.setVisibility(View.VISIBLE);
					}
					sendButton.setVisibility(View.GONE);
					cameraRollButton.setVisibility(View.VISIBLE);
					gifButton.setVisibility(View.VISIBLE);
				}
			}
		});
		// Runs after each edit, including setText calls made by the mention code.
		textField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Suggestions are updated on every edit, even the ones whose span refresh is
				// skipped.
				updateMentionSuggestions();
				if (!ignoreNextTextChange) {
					// Spans are refreshed only when the cursor is before the end or the text got
					// shorter, so an edit may have broken a mention; plain typing at the end skips
					// it.
					if (textField.getSelectionStart() < textField.getText().toString().length() ||
						textField.getText().toString().length() < lastText.length()) {
						refreshMentionSpans(false);
					}
				} else {
					ignoreNextTextChange = false;
				}
				// Saved after the check above so the next edit compares against this text.
				lastText = textField.getText().toString();
				// Any text swaps the camera, gallery and GIF buttons for the send button; empty
				// text swaps them back.
				if (textField.getText() != null && textField.getText().toString().length() > 0) {
					fabCamera.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
					cameraRollButton.setVisibility(View.GONE);
					gifButton.setVisibility(View.GONE);
					sendButtonContainer.setVisibility(View.VISIBLE);
				} else {
					if (gifListLayout.getVisibility() != View.VISIBLE) {
						fabCamera.setVisibility(View.VISIBLE);
					}
					// The send button stays when a GIF is pending, because the GIF can be sent
					// without text.
					if (pendingGif == null) {
						sendButton.setVisibility(View.GONE);
					}
					cameraRollButton.setVisibility(View.VISIBLE);
					gifButton.setVisibility(View.VISIBLE);
					sendButtonContainer.setVisibility(View.GONE);
				}
			}
		});

		final ThreadActivity activity = this;
		// Tracks the text field's line count on key events and changes its bottom margin when it
		// moves between one line and several.
		textField.setOnKeyListener(new View.OnKeyListener() {
			private int lastLineCount = 1;

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

				// Clamped to 1 because an empty field can report zero lines.
				int lineCount = Math.max(textField.getLineCount(), 1);
				if (lineCount != lastLineCount && textField.getLayoutParams() instanceof LinearLayout.LayoutParams) {
					// 44 when the text wraps, 10 for a single line, passed through
					// DisplayUtils.pxToDp before use as a margin.
					int bottomMarginPx = lineCount > 1 ? 44 : 10;
					int bottomMargin = DisplayUtils.pxToDp(activity, bottomMarginPx);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textField.getLayoutParams();
					layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomMargin);
					textField.setLayoutParams(layoutParams);
				}
				lastLineCount = lineCount;
				// Returns false so the key event still reaches the field.
				return false;
			}
		});

		fabCamera.setShowRoundButtonInOffState(true);
		resetFabMargin();

		// The photo library adapter is built on an io thread; the gallery is handed whatever value
		// the field holds when the camera roll button is pressed.
		if (cameraRollLoader == null) {
			viewSubscriptions.add(Observable.just(this)
					.subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.map(new Func1<Context, PhotoLibraryAdapter>() {
						@Override
						public PhotoLibraryAdapter call(Context context) {
							return new PhotoLibraryAdapter(ThreadActivity.this);
						}
					})
					.subscribe(new LoggingSubscriber<PhotoLibraryAdapter>(this, "Photo loader") {
						@Override
						public void onNext(PhotoLibraryAdapter photoLibraryAdapter) {
							super.onNext(photoLibraryAdapter);
							cameraRollLoader = photoLibraryAdapter;
						}
					}));
		}

		// On each layout pass while the keyboard accepts text, the list jumps to the newest
		// message, so opening the keyboard keeps the latest message in view.
		contentsViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isAcceptingText()) {
					scrollToLatest();
				}
			}
		});

		// scrollToLatest does nothing while the adapter has no items.
		scrollToLatest();
	}

	/**
	 * True when the last character is a space; reads charAt(length - 1), so it needs a non-empty
	 * string.
	 */
	boolean endsWithSpace(String text) {
		return text.charAt(text.length() - 1) == ' ';
	}

	/**
	 * A non-empty list shows the suggestion panel; an empty one clears the adapter and hides the
	 * panel.
	 */
	void showMentionSuggestions(List<Employee> employees) {
		if (employees.size() > 0) {
			mentionsAdapter.setEmployees(employees);
			mentionListLayout.setVisibility(View.VISIBLE);
		} else {
			mentionsAdapter.setEmployees(Collections.<Employee>emptyList());
			mentionListLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the text from the last '@' onward with the chosen person's mention plus a space,
	 * records the mention at the '@' offset, and then restyles the field.
	 */
	@Override
	public void onEmployeeSelected(Employee employee) {
		hideMentionSuggestions();
		String text = textField.getText().toString();
		if (textField.getText().toString().length() == textField.getSelectionStart()) {

		}
		int textOffset = -1;

		// Scans backwards for the last '@' in the whole text; textOffset stays -1 when there is
		// none, and then the text is left as it is.
		for (int i = 0; i <= text.length() - 1; i++) {
			int offset = text.length() - 1 - i;
			if (text.charAt(offset) == '@') {
				textOffset = offset;
				break;
			}
		}

		// The mention text is '@' plus the name, email or phone; it must appear at textOffset for
		// later checks to keep the mention.
		Mention mention = Mention.create(employee.getId(), "@" + employee.getFullNameEmailOrPhone(), textOffset);
		mentions.add(mention);
		// Set before setText so the watcher callback it fires does not refresh spans a second
		// time.
		ignoreNextTextChange = true;
		if (textOffset >= 0) {
			// Keeps the text up to one character before the '@' and adds a space back, so the '@'
			// keeps its index: "hi @jo" with '@' at 3 becomes "hi" + " @Jo Smith ", and the '@' is
			// still at 3.
			String newText = textOffset > 0 ? text.substring(0, textOffset - 1) : "";
			newText += (textOffset == 0 ? "" : " ") + "@" + employee.getFullNameEmailOrPhone() + " ";
			textField.setText(newText);
		}
		// Passing true forces the spans to be rebuilt and the cursor to move to the end.
		refreshMentionSpans(true);
	}

	/**
	 * Drops mentions whose text no longer sits at their offset, builds a tagged copy of the text
	 * to detect changes, and when a mention was dropped or the caller forces it, sets the text
	 * again with color spans and puts the cursor back.
	 */
	private void refreshMentionSpans(boolean selectionChanged) {
		String newText = textField.getText().toString();
		int selectionStart = textField.getSelectionStart();
		boolean remove = false;

		// A mention is dropped when its text would run past the end or the characters at its
		// offset differ from its mention text.
		for (int i = 0; i < mentions.size(); i++) {
			Mention mention = mentions.get(i);
			if (mention.textOffset() + mention.mentionText().length() > newText.length() ||
				!newText.substring(mention.textOffset(), mention.textOffset() + mention.mentionText().length()).equals(mention.mentionText())) {
				// i-- after removal makes the loop revisit the entry that moved into slot i.
				mentions.remove(i--);
				remove = true;
			}
		}
		// Every tag pair inserted adds 29 characters, 22 for the opening tag and 7 for the closing
		// one, so the offsets of later list entries are moved by that amount.
		int appended = 0;
		for (int i = 0; i < mentions.size(); i++) {
			Mention mention = mentions.get(i);
			Integer mentionOffset = mention.textOffset() + appended;
			if (mentionOffset + mention.mentionText().length() <= newText.length()) {
				String before = newText.substring(0, mentionOffset);
				String after = newText.substring(mentionOffset + mention.mentionText().length());
				String mentionText = mention.mentionText();
				// The tagged text only serves as a fingerprint compared with lastMentionText; the
				// field itself gets the ForegroundColorSpan version built below.
				newText = before + "<font color=\"#3975F4\">" + mentionText + "</font>" + after;
				appended += "<font color=\"#3975F4\">".length();
				appended += "</font>".length();
			}
		}
		// Without a removal or a forced call, only the fingerprint is updated and the field is not
		// touched.
		if (remove || selectionChanged) {
			if (!lastMentionText.equals(newText)) {
				lastMentionText = newText;
				// Spans are built from the plain text, so mention offsets apply directly, with no
				// tag lengths added.
				Spanned spanned = buildMentionSpans(textField.getText().toString());
				ignoreNextTextChange = true;
				textField.setText(spanned);
				// A forced refresh puts the cursor at the end; otherwise it returns to its old
				// spot, clamped to the new length in case text was removed.
				if (selectionChanged) {
					setCursorPosition(textField.getText().toString().length());
				} else {
					setCursorPosition(Math.min(selectionStart, textField.getText().toString().length()));
				}
			}
		} else {
			lastMentionText = newText;
		}
	}

	/**
	 * Colors each mention that fits inside the text, using the same blue as the tag, fully opaque;
	 * exclusive-exclusive spans do not grow when text is typed at either edge.
	 */
	private Spanned buildMentionSpans(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (Mention mention : mentions) {
			int start = mention.textOffset();
			int end = start + mention.mentionText().length();
			if (end <= text.length()) {
				builder.setSpan(new ForegroundColorSpan(0xFF3975F4), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	/**
	 * Moves the cursor and closes the suggestions if the cursor lands inside a mention or just
	 * after its last character.
	 */
	void setCursorPosition(int position) {
		textField.setSelection(position);
		for (Mention mention : mentions) {
			if (textField.getSelectionStart() < mention.textOffset()) {
				continue;
			}
			if (textField.getSelectionStart() <= mention.textOffset() + mention.mentionText().length()) {
				hideMentionSuggestions();
				break;
			}
		}
	}

	/**
	 * With no tokens every member is shown; otherwise a member is kept only when each token
	 * appears, case-sensitively, in the string "email first last".
	 */
	void filterMentionsByTokens(List<String> searchableTokens) {
		if (searchableTokens.size() == 0) {
			showMentionSuggestions(employees);
		} else {
			List<Employee> matchingEmployees = new ArrayList<>();
			for (Employee employee : employees) {
				// Null first or last names become empty strings so they add nothing to the match.
				String strippedName = employee.getEmail() + " ";
				strippedName += (employee.getFirstname() != null ? employee.getFirstname() : "") + " ";
				strippedName += employee.getLastname() != null ? employee.getLastname() : "";
				boolean add = true;
				for (String string : searchableTokens) {
					// Any single missing token rejects the member; the remaining tokens are not
					// checked.
					if (!strippedName.contains(string)) {
						add = false;
						break;
					}
				}
				if (add) {
					matchingEmployees.add(employee);
				}
			}
			showMentionSuggestions(matchingEmployees);
		}
	}

	void hideMentionSuggestions() {
		showMentionSuggestions(Collections.<Employee>emptyList());
	}

	/**
	 * Works out from the text and cursor whether a mention is being typed and, if so, filters the
	 * members by what follows the '@'.
	 */
	void updateMentionSuggestions() {
		String text = textField.getText().toString();

		// Check inside existing mentions
		for (Mention mention : mentions) {
			if (textField.getSelectionStart() < mention.textOffset()) {
				continue;
			}
			if (textField.getSelectionStart() <= mention.textOffset() + mention.mentionText().length()) {
				hideMentionSuggestions();
				return;
			}
		}

		// Finds the last '@' that starts the text or follows a space, so an '@' inside a word such
		// as an email address is not treated as a mention.
		int startIndex = -1;
		for (int i = text.length() - 1; i >= 0; i--) {
			if (text.charAt(i) == '@') {
				if (i == 0 || text.charAt(+i - 1) == ' ') {
					startIndex = i;
					break;
				}
			}
		}
		// We found an existing tagger
		if (startIndex >= 0) {
			// An '@' that already belongs to a recorded mention is finished and gets no
			// suggestions.
			boolean matchesMention = false;
			for (Mention mention : mentions) {
				if (mention.textOffset() == startIndex) {
					matchesMention = true;
					break;
				}
			}
			if (matchesMention) {
				hideMentionSuggestions();
				return;
			}

			// The text after the '@' split on spaces; split drops trailing empty strings, so "@jo
			// " gives ["jo"], while a lone "@" gives [""], and the empty token then matches every
			// member.
			List<String> tokens = Arrays.asList(text.substring(startIndex + 1).split(" "));
			// More than three words after the '@' ends the search.
			if (tokens.size() > 3) {
				hideMentionSuggestions();
				return;
			}

			// Only the first pass can reach filtering or exit: a trailing space breaks out and
			// hides the panel, otherwise the last token alone is searched, so "@jo sm" filters by
			// "sm".
			for (int i = 0; i < 3; i++) {
				int index = tokens.size() - 1 - i;
				if (index < 0) {
					break;
				}
				String token = tokens.get(index);
				if (i == 0 && endsWithSpace(text)) {
					break;
				}
				if (token != null) {
					int startingIndex = tokens.size() - (i + 1);
					int endingIndex = tokens.size();
					// A copy of the sublist, so the filter holds its own list rather than a view
					// of the split result.
					List<String> searchableTokens = new ArrayList<>(tokens.subList(startingIndex, endingIndex));
					filterMentionsByTokens(searchableTokens);
					return;
				}
			}
		}
		// Reached when no qualifying '@' was found or the text ends with a space.
		hideMentionSuggestions();
	}

	/**
	 * Called from scrolling, so the keyboard only closes once the focus is older than two seconds.
	 */
	void dismissKeyboardIfStale() {
		dismissKeyboard(false);
	}

	void dismissKeyboard(boolean force) {
		// Hides the keyboard and clears focus from both fields. Unless forced, this happens only
		// when the focus is more than two seconds old, and the message text is kept as a draft;
		// forced, the message text is emptied too.
		if (isFocusStale() || force) {
			InputMethodManager im = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(textField.getWindowToken(), 0);
			searchField.clearFocus();
			textField.clearFocus();
			if (force) {
				textField.setText("");
			}
		}
	}

	/**
	 * False before any field has been focused; true once more than 2000 ms have passed since the
	 * last focus.
	 */
	private boolean isFocusStale() {
		return lastFocusTime != null && new Date().getTime() - lastFocusTime.getTime() > 2000;
	}

	/**
	 * Sends the pending GIF if there is one, otherwise the typed text when it is not empty; with
	 * neither, nothing happens.
	 */
	@OnClick(R.id.send_button)
	void clickedSend() {
		String body = textField.getText().toString();
		if (pendingGif != null) {
			saveAndSendGif(pendingGif);
			pendingGif = null;
		} else if (body.length() > 0) {
			// One request id links the upload and the send calls to the same message.
			String requestId = UUID.randomUUID().toString();
			MediaRecipientSpec spec = getRecipientSpec();
			MediaService.startUploadWithMentions(this, requestId, body, findFirstUrl(body), mentions, spec);
			MediaService.startSendMessage(this, requestId, spec, true);
			// loadThread subscribes to the bucket and page streams again so the outgoing message
			// appears.
			loadThread();
			textField.setText("");
			hideMentionSuggestions();
		}
	}

	/**
	 * Splits on single spaces and returns the first word that wholly matches an http, https or www
	 * address pattern, or null when none does.
	 */
	@Nullable
	private String findFirstUrl(String body) {
		Pattern urlPattern = Pattern.compile("(https?:\\/\\/(?:www\\.|(?!www))[a-zA-Z0-9][a-zA-Z0-9-]+[a-zA-Z0-9]\\.[^\\s]{2,}|www\\.[a-zA-Z0-9][a-zA-Z0-9-]+[a-zA-Z0-9]\\.[^\\s]{2,}|https?:\\/\\/(?:www\\.|(?!www))[a-zA-Z0-9]\\.[^\\s]{2,}|www\\.[a-zA-Z0-9]\\.[^\\s]{2,})");
		String[] split = body.split(" ");

		for (String string : split) {
			if (urlPattern.matcher(string).matches()) {
				return string;
			}
		}
		return null;
	}

	/**
	 * Turns the view's count into seconds by dividing by 1000, so 2500 becomes 2.5, or 0 without a
	 * provider, and delivers the result on the main thread.
	 */
	private static Observable<Message> loadAndMarkSeen(Context context, ThreadPager threadPager, @NonNull String messageId, @Nullable CountProvider countProvider) {
		return createSeenObservable(context, VideoRepository.getInstance(context), threadPager, messageId, (countProvider != null ? countProvider.getCount() / 1000d : 0))
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Loads the message, skips it if already watched, marks it seen in the local tables and for
	 * analytics, then reports it to the server; a failure sets the local flag back to false, and
	 * cache() lets several subscribers share one run.
	 */
	@NonNull
	private static Observable<Message> createSeenObservable(Context context, VideoRepository videoRepository, ThreadPager threadPager, String messageId, final double countSeconds) {
		final BucketTable bucketTable = BucketTable.getInstance(context);
		return threadPager.loadMessage(messageId)
				.takeFirst(new Func1<Message, Boolean>() {
					@Override
					public Boolean call(final Message message) {
						return message != null;
					}
				})
				.filter(new Func1<Message, Boolean>() {
					@Override
					public Boolean call(Message message) {
						return !message.getWatched();
					}
				})
				.doOnNext(new Action1<Message>() {
					@Override
					public void call(final Message message) {
						bucketTable.removeNotSeenMessage(message.getThreadId(), message.getId());
						videoRepository.updateFlag(message.getId(), true);
						markVideoAsSeen(context, threadPager, message.getId());
					}
				})
				.flatMap(new Func1<Message, Observable<Message>>() {
					@Override
					public Observable<Message> call(final Message message) {
						return SeenStatus.markAsSeen(message.getOwnerContactId(), message.getId(), countSeconds)
								.map(new Func1<Void, Message>() {
									@Override
									public Message call(Void aVoid) {
										return message;
									}
								});
					}
				})
				.doOnError(new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						videoRepository.updateFlag(messageId, false);
					}
				})
				.cache();
	}

	/**
	 * A blank id only enables the adapter's first-time state; otherwise the page holding that
	 * message is requested, the top row is remembered, and it is restored once the page arrives.
	 */
	private void loadThreadMessages(String id) {
		if (StringUtils.isNullOrBlank(id)) {
			messageAdapter.setFtuxEnabled(true);
			return;
		}
		final Observable<Message> messageObservable = threadDataSource.loadPageIfNeeded(id);
		// Compared by reference: the call counts as loading unless loadPageIfNeeded returned the
		// same instance that Observable.empty() returns.
		boolean isLoading = messageObservable != Observable.<Message>empty();
		if (isLoading) {
			captureFirstVisibleMessage();
			messageAdapter.setLoadingPrevious(true);
		}
		// Each emission clears the loading indicator and restores the remembered top row.
		viewSubscriptions.add(messageObservable.subscribe(new LoggingSubscriber<Message>(this) {
			@Override
			public void onNext(Message lastLoadedMessage) {
				onMessagesLoaded(lastLoadedMessage);
			}

			public void onMessagesLoaded(Message lastLoadedMessage) {
				super.onNext(lastLoadedMessage);
				messageAdapter.setLoadingPrevious(false);
				restoreFirstVisibleMessage();
				// The first-time state is turned on whenever the pager reports more to load.
				if (threadDataSource.canLoadMore()) {
					messageAdapter.setFtuxEnabled(true);
				}
			}
		}));
	}

	/**
	 * Records the top visible row's message id, or an empty string when nothing is laid out.
	 */
	private void captureFirstVisibleMessage() {
		int itemPosition = layoutManager.findFirstVisibleItemPosition();
		if (itemPosition == RecyclerView.NO_POSITION) {
			firstVisibleMessageId = "";
		} else {
			firstVisibleMessageId = messageAdapter.getPlayableMessageId(itemPosition);
		}
	}

	/**
	 * Scrolls back to the remembered message when it is still in the adapter; an empty or missing
	 * id leaves the scroll alone.
	 */
	private void restoreFirstVisibleMessage() {
		if (!StringUtils.isNullOrBlank(firstVisibleMessageId)) {
			int index = messageAdapter.indexOfItem(firstVisibleMessageId);
			if (index >= 0) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	@Override
	protected boolean supportsFullscreen() {
		return true;
	}

	/**
	 * Leaves fullscreen and shows the status bar background view found by its tag, if present.
	 */
	@Override
	protected void exitFullscreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View statusBar = getWindow().getDecorView().findViewWithTag("status_background");
		if (statusBar != null) {
			statusBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enters fullscreen and hides the tagged status bar background view, used while recording.
	 */
	@Override
	protected void enterFullscreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View statusBar = getWindow().getDecorView().findViewWithTag("status_background");
		if (statusBar != null) {
			statusBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the unread flag after two seconds; the timer is in activitySubscriptions, so pausing
	 * first cancels it.
	 */
	private void scheduleHideUnreadFlag() {
		Subscription subscription = Observable.timer(2000, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Long>() {
					@Override
					public void call(Long aLong) {
						onHideTimer(aLong);
					}

					public void onHideTimer(Long aLong) {
						unreadFlag.setVisibility(View.GONE);
					}
				});
		activitySubscriptions.add(subscription);
	}

	/**
	 * Each resume rebuilds every subscription that onPause cleared: thread data, the event bus,
	 * the camera and the media id check.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (loadingThreadsBackgroundView.getVisibility() == View.VISIBLE) {
			fadeOutLoading();
		}
		// Audio focus is requested without a listener and abandoned in onPause.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		// Must run before the event bus subscription so its data streams exist when events arrive.
		loadThread();
		viewSubscriptions.add(EventBus.getInstance().getObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new EventBusSubscriber(this)));
		cameraHelper.resume();
		loadMediaIdsInThread();
		if (threadId.equals("saves")) {
			settingsButton.setVisibility(View.GONE);
		}

		// The DeleteEvent is posted after this activity has subscribed, so this subscriber
		// receives it too.
		EventBus.getInstance().post(new DeleteEvent());
		// After returning from a message detail screen, a ReactionEvent with a null reaction is
		// posted once for that message.
		if (detailMessageId != null) {
			EventBus.getInstance().post(new ReactionEvent(null, detailMessageId));
			detailMessageId = null;
		}
	}

	/**
	 * Fades the foreground from full to half alpha over a second, and the end listener starts
	 * fadeInLoading; the pair loops until the loading background is no longer visible.
	 */
	private void fadeOutLoading() {
		if (loadingThreadsBackgroundView.getVisibility() == View.VISIBLE) {
			loadingAnimator = ObjectAnimator.ofFloat(loadingThreadViewForeground, "alpha", 1f, 0.5f);
			loadingAnimator.setDuration(1000);
			loadingAnimator.setInterpolator(new LinearInterpolator());
			loadingAnimator.start();
			loadingAnimator.addListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					fadeInLoading();
				}
			});
		}
	}

	/**
	 * Second half of the pulse, half to full alpha, handing back to fadeOutLoading at the end.
	 */
	private void fadeInLoading() {
		if (loadingThreadsBackgroundView.getVisibility() == View.VISIBLE) {
			loadingAnimator = ObjectAnimator.ofFloat(loadingThreadViewForeground, "alpha", 0.5f, 1f);
			loadingAnimator.setDuration(1000);
			loadingAnimator.setInterpolator(new LinearInterpolator());
			loadingAnimator.start();
			loadingAnimator.addListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					fadeOutLoading();
				}
			});
		}
	}

	/**
	 * Watches the thread's messages, collects the ids of server-side media, and checks them
	 * against the server whenever the id list changes.
	 */
	private void loadMediaIdsInThread() {
		viewSubscriptions.add(VideoRepository.getInstance(this).observeByThreadId(threadId)
				.map(new Func1<List<Message>, List<String>>() {
					@Override
					public List<String> call(List<Message> messages) {
						return collectMediaIds(messages);
					}

					public List<String> collectMediaIds(List<Message> messages) {
						List<String> mediaIds = new ArrayList<>();
						for (Message message : messages) {
							// Messages from the one fixed owner contact id and messages that exist
							// only on the device are left out of the check.
							boolean isSystem = message.getOwnerContactId().equals("7f3785504f8111e795980800200c9a66");
							boolean isLocal = message.isLocal();
							if (isSystem || isLocal) {
								continue;
							}
							mediaIds.add(message.getId());
						}
						return mediaIds;
					}
				})
				.distinct()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new LoggingSubscriber<List<String>>(this, "Media ids in thread") {
					@Override
					public void onNext(List<String> mediaIds) {
						super.onNext(mediaIds);
						onMediaIdsLoaded(mediaIds);
					}

					public void onMediaIdsLoaded(List<String> mediaIds) {
						checkExistingMediaInThread(mediaIds);
					}
				}));
	}

	/**
	 * Asks the server which of these ids still exist and removes the others from the thread
	 * locally; an empty list makes no request.
	 */
	private void checkExistingMediaInThread(List<String> mediaIds) {
		if (!CollectionUtils.isEmpty(mediaIds)) {
			final Context context = getApplicationContext();
			final String threadId = this.threadId;
			// Retried up to three times; a final failure is only logged.
			Subscription subscription = ApiClients.getInstance().getExistingMedia(new MediaIdsSet(new HashSet<>(mediaIds)))
					.retry(3)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(RemoteRepository.networkScheduler)
					.subscribe(new LoggingSubscriber<List<Video>>(this, "Check existing media in thread") {
						@Override
						public void onNext(List<Video> videos) {
							super.onNext(videos);
							Set<String> validIds = new HashSet<>();
							for (Video video : videos) {
								validIds.add(video.id());
							}
							// Ids sent minus ids returned: sending {a, b, c} and getting back a
							// and c removes only b.
							Set<String> allIds = new HashSet<>(mediaIds);
							allIds.removeAll(validIds);
							for (String id : allIds) {
								MediaService.removeMessage(context, threadId, id);
							}
						}

						@Override
						public void onError(Throwable throwable) {
							Logger.warn("Failed to check media in thread");
						}
					});
			viewSubscriptions.add(subscription);
		}
	}

	/**
	 * Undoes onResume: every subscription ends, the zoomed view closes, the camera pauses and
	 * audio focus is given back.
	 */
	@Override
	protected void onPause() {
		zoomedViewLayout.dismiss();
		EventBus.getInstance().post(new ShareEvent());
		// The seen-mark timers live in activitySubscriptions, so clearing it cancels them; the map
		// is emptied as well so they are scheduled afresh after resume.
		activitySubscriptions.clear();
		videoSubscriptions.clear();
		viewSubscriptions.clear();
		cameraHelper.pause();
		audioManager.abandonAudioFocus(null);
		super.onPause();
	}

	/**
	 * The camera helper is released here, after onPause has already paused it.
	 */
	@Override
	protected void onDestroy() {
		cameraHelper.destroy();
		super.onDestroy();
	}

	/**
	 * Dispatches results from the cue card, preview, compose, and reaction screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// A result with request 101 and result 100 carries cue card text; the intent is kept so
		// the next cue card request reopens with it.
		if (requestCode == 101 && 100 == resultCode && result != null) {
			cameraView.setupCueCard(result.getStringExtra("text"));
			cueCardIntent = result;
		} else if (requestCode == REQUEST_CAPTURE) {
			if (RESULT_OK == resultCode && result != null) {
				String messageId = result.getStringExtra("KEY_MEDIA_ID");
				if (StringUtils.isNotBlank(messageId)) {
					int position = messageAdapter.indexOfItem(messageId);
					if (position >= 0) {
						layoutManager.scrollToPosition(position);
					}
				}
			}
		} else if (requestCode == REQUEST_COMPOSE) {
			// RESULT_FIRST_USER asks for the message field to get focus; the 500 ms delay runs it
			// after the activity has resumed.
			if (RESULT_FIRST_USER == resultCode) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						focusMessageField();
					}
				}, 500);
			}
		} else if (requestCode == 8023 && RESULT_OK == resultCode) {
			// Request 8023 returns a reaction; all three extras and a saved user are needed, or
			// the result is dropped.
			String messageId = result.getStringExtra("MESSAGE_ID");
			String type = result.getStringExtra("TYPE");
			String reactionId = result.getStringExtra("ID");
			User user = PreferenceUtils.getSavedUser(this);

			if (messageId == null || type == null || reactionId == null || user == null) {
				return;
			}

			// The reaction is rebuilt from the extras and posted so other listeners can show it on
			// the message.
			MediaReaction reaction = MediaReaction.builder()
					.id(reactionId)
					.type(type)
					.mediaId(messageId)
					.contactId(user.getId())
					.build();
			EventBus.getInstance().post(new ReactionEvent(reaction, messageId));
		}
	}

	/**
	 * Gives the message field focus and opens the keyboard for it.
	 */
	private void focusMessageField() {
		textField.requestFocus();
		KeyboardUtils.showKeyboard(textField);
	}

	/**
	 * The group or private reply spec depends on isGroupThread and recipientName, both set from
	 * the latest bucket.
	 */
	@Override
	protected MediaRecipientSpec getRecipientSpec() {
		if (isGroupThread) {
			return MediaRecipientSpec.replyToGroupMessage(recipientName, threadId);
		} else {
			return MediaRecipientSpec.replyToPrivateMessage(recipientName, threadId);
		}
	}

	/**
	 * Request code 1 carries the camera's own permission request, REQUEST_PERMISSION carries the
	 * download permission, and 281 reruns the camera roll action.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Shows a snackbar for any denied permission and then tells the camera helper the
			// result.
			case 1:
				PermissionUtils.showPermissionDeniedSnackbar(this, mainView, permissions, grantResults);
				cameraHelper.onPermissionsResult(permissions, grantResults);
				break;
			case REQUEST_PERMISSION:
				// One denied permission stops here and the pending download stays queued.
				for (final int permission : grantResults) {
					if (permission != PackageManager.PERMISSION_GRANTED) {
						return;
					}
				}
				if (pendingDownloadMediaId != null) {
					downloadVideo(new QueryEvent(pendingDownloadMediaId));
					pendingDownloadMediaId = null;
				}
				break;
			// cameraRollButtonClicked runs whatever the grant result and checks the permission
			// again itself.
			case 281:
				cameraRollButtonClicked();
				break;
		}
	}

	/**
	 * Required by SlideUpLayout.HideListener; nothing happens here when it hides.
	 */
	@Override
	public void onSlideUpHidden() {
	}

	/**
	 * Back, from the button or the system, first closes the camera, then the zoomed view, then the
	 * GIF list; only when none of these is open is the thread marked read and the screen closed.
	 */
	@Override
	@OnClick(R.id.back_button)
	public void onBackPressed() {
		if (cameraHelper.isCameraOpen() || cameraHelper.isCameraBusy()) {
			resetFabMargin();
			cameraHelper.animateCameraClose();
		} else {
			if (!zoomedViewLayout.dismiss()) {
				if (gifListLayout.getVisibility() == View.VISIBLE) {
					hideGifList();
				} else {
					markThreadRead();
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * Sends the thread's read timestamp; success posts ActionDialogDismissedEvent, and a failure
	 * shows a toast and logs.
	 */
	private void markThreadRead() {
		viewSubscriptions.add(RemoteRepository.updateVideoTimestamp(threadId).subscribe(new Subscriber<Object>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable throwable) {
				ToastModel.newBuilder().message("An error occurred marking as read. Please try again.").duration(Toast.LENGTH_SHORT).build().show(ThreadActivity.this);
				Logger.warn("Failed to mark thread as read id: {}", threadId, throwable);
			}

			@Override
			public void onNext(Object o) {
				// The server emits an untyped item that is cast to Void.
				onMarked((Void) o);
			}

			public void onMarked(Void aVoid) {
				EventBus.getInstance().post(new ActionDialogDismissedEvent());
			}
		}));
	}

	@OnClick(R.id.header)
	public void infoButtonClicked() {
		ThreadInfoActivity.start(ThreadActivity.this, threadId);
	}

	/**
	 * Toggles the GIF list and its icon; opening it first closes the keyboard and clears the typed
	 * text.
	 */
	@OnClick(R.id.gif_icon)
	public void gifIconClicked() {
		if (gifListLayout.getVisibility() == View.VISIBLE) {
			gifButton.setImageResource(R.drawable.ic_gif);
			hideGifList();
		} else {
			dismissKeyboard(true);
			gifButton.setImageResource(R.drawable.ic_gif_on);
			showGifList();
			textMessageContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Gives the GIF list a computed height, raises the content above it by that height, lifts the
	 * camera fab 20 dp above it, then scrolls to the newest message.
	 */
	private void showGifList() {
		int height = GiphyListLayout.computeGifHeight(this);
		gifListLayout.setVisibility(View.VISIBLE);
		final ViewGroup.LayoutParams layoutParams = gifListLayout.getLayoutParams();
		layoutParams.height = height;
		gifListLayout.setLayoutParams(layoutParams);
		fabCamera.setVisibility(View.VISIBLE);
		// The cast requires contentsViewGroup's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) contentsViewGroup.getLayoutParams();
		layoutParams1.bottomMargin = height;
		contentsViewGroup.setLayoutParams(layoutParams1);
		// The fab sits 20 dp above the list top, the same gap resetFabMargin uses when the list is
		// closed.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fabCamera.getLayoutParams();
		params.bottomMargin = height + DisplayUtils.dpToPx(this, 20);
		fabCamera.setLayoutParams(params);
		scrollToLatest();
	}

	/**
	 * Collapses the GIF list to zero height and sets the content margin and fab margin back to
	 * their resting values.
	 */
	private void hideGifList() {
		// INVISIBLE rather than GONE, so checks against VISIBLE elsewhere treat the list as
		// closed.
		gifListLayout.setVisibility(View.INVISIBLE);
		final ViewGroup.LayoutParams layoutParams = gifListLayout.getLayoutParams();
		layoutParams.height = 0;
		gifListLayout.setLayoutParams(layoutParams);
		gifButton.setImageResource(R.drawable.ic_gif);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) contentsViewGroup.getLayoutParams();
		layoutParams1.bottomMargin = 0;
		contentsViewGroup.setLayoutParams(layoutParams1);
		resetFabMargin();
	}

	/**
	 * Opens the gallery panel over the content, moving the text row and fab above it, or asks for
	 * the storage permission when it is missing.
	 */
	@OnClick(R.id.upload_icon)
	public void cameraRollButtonClicked() {
		hideGifList();
		dismissKeyboard(true);
		// The button is tinted while the gallery is open; LibraryClosedEvent clears the tint.
		cameraRollButton.setColorFilter(getResources().getColor(R.color.helpful_blue_semi_bright));
		if (PermissionUtils.hasStoragePermission(this)) {
			scrollToLatest();
			// The gallery's height is used as the margin for the text row and, plus 20 dp, for the
			// fab.
			int bottomSpace = PhotoLibraryAdapter.getBottomSpace(this);
			if (galleryLayout == null) {
				galleryLayout = GalleryLayout.inflate((ViewGroup) findViewById(android.R.id.content));
			}
			fabCamera.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textMessageContainer.getLayoutParams();
			layoutParams.bottomMargin = bottomSpace;
			textMessageContainer.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fabCamera.getLayoutParams();
			params.bottomMargin = bottomSpace + DisplayUtils.dpToPx(this, 20);
			fabCamera.setLayoutParams(params);
			galleryLayout.show(null, contentsViewGroup, cameraRollLoader);
		} else {
			PermissionUtils.requestStoragePermission(this);
		}
	}

	/**
	 * Scrolls to the last adapter item; with no items nothing happens.
	 */
	private void scrollToLatest() {
		final int itemCount = messageAdapter.getItemCount();
		if (itemCount > 0) {
			recyclerView.scrollToPosition(itemCount - 1);
		}
	}

	/**
	 * Loads the message once and records a view for analytics; the subscriber unsubscribes after
	 * the first message, so at most one event is sent.
	 */
	private static Subscription markVideoAsSeen(@NonNull final Context context, @NonNull ThreadPager dataSource, String videoId) {
		return dataSource.loadMessage(videoId)
				.takeFirst(new Func1<Message, Boolean>() {
					@Override
					public Boolean call(final Message message) {
						return message != null;
					}
				})
				.doOnNext(new Action1<Message>() {
					@Override
					public void call(final Message message) {
						Analytics.viewMedia(context, message);
					}
				})
				.cache()
				.subscribe(new LoggingSubscriber<Message>("VideoThread.analytics") {
					@Override
					public void onNext(Message message) {
						onViewed(message);
					}

					public void onViewed(Message message) {
						super.onNext(message);
						unsubscribe();
					}
				});
	}

	/**
	 * Subscribes to the thread's bucket, which feeds the header, unread flag and member list, and
	 * to its message pages, which feed the adapter; distinct() drops bucket emissions equal to any
	 * earlier one.
	 */
	private void loadThread() {
		Logger.infoObject(this, "Querying for thread with id: {}", threadId);
		// In the "saves" thread the header and camera fab are hidden.
		if ("saves".equals(threadId)) {
			for (View view : goneForSaves) {
				view.setVisibility(View.INVISIBLE);
			}
		}

		viewSubscriptions.add(BucketTable.getInstance(this).observeBucketsFor(threadId)
				.map(new Func1<List<Bucket>, Bucket>() {
					@Override
					public Bucket call(List<Bucket> buckets) {
						return pickBucket(buckets);
					}

					public Bucket pickBucket(List<Bucket> buckets) {
						// With no stored bucket, a bare one is created from the thread id; it is
						// reported to crash reporting only when no employee has that id either.
						if (CollectionUtils.isEmpty(buckets)) {
							if (HelpfulApplication.getEmployee(threadId) == null) {
								String message = "Couldn't find bucket or employee for id: " + threadId;
								Logger.formatMessage(this, message);
								com.crash.reporting.CrashReporter.logException(new RuntimeException(message));
							}
							return Bucket.create(threadId);
						} else {
							return buckets.get(0);
						}
					}
				})
				.distinct()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new LoggingSubscriber<Bucket>(this, "Load bucket") {
					// Held per subscriber, so each onResume starts from 0 and the first emission
					// loads the latest page whenever getNotSeenMessageCount() is above 0.
					int lastUnreadCount = 0;

					@Override
					public void onNext(Bucket bucket) {
						super.onNext(bucket);
						onBucketLoaded(bucket);
					}

					// Updates header, adapter thread, group flag and members, then handles the
					// unread flag and whether to fetch the latest page.
					public void onBucketLoaded(Bucket bucket) {
						loadThreadHeader(bucket);
						messageAdapter.setThread(bucket);
						isGroupThread = bucket.isGroup();
						employees = bucket.getMembers();
						// The count text is set even when the flag stays hidden, so it is current
						// when the flag appears.
						if (bucket.hasNotSeenMessages()) {
							unreadFlagCount.setText(getString(R.string.x_new, String.valueOf(bucket.getNotSeenMessageCount())));
						}

						// The flag shows only when not dismissed before, unread messages exist,
						// the bucket has a message id, and the bucket is not a one-on-one with
						// members.
						if (!unreadFlagDismissed) {
							if (bucket.hasNotSeenMessages() && !bucket.hasNoMsgId() && !bucket.isOneOnOneWithMembers()) {
								if (unreadFlag.getVisibility() != View.VISIBLE) {
									// The first showing starts a five-second timer that hides the
									// flag and sets the dismissed state for good.
									viewSubscriptions.add(Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
											.subscribe(new LoggingSubscriber<Long>(this, "Make flag disappear") {
												@Override
												public void onNext(Long aLong) {
													onFlagTimeout(aLong);
												}

												public void onFlagTimeout(Long aLong) {
													super.onNext(aLong);
													unreadFlagDismissed = true;
													unreadFlag.setVisibility(View.GONE);
												}
											}));
									unreadFlag.setVisibility(View.VISIBLE);
								}
							} else {
								unreadFlag.setVisibility(View.GONE);
							}
						} else {
							unreadFlag.setVisibility(View.GONE);
						}

						// The latest page is fetched only when getNotSeenMessageCount() grows compared
						// with the previous emission. The "saves" thread never fetches here.
						if (!threadId.equals("saves") && lastUnreadCount < bucket.getNotSeenMessageCount()) {
							viewSubscriptions.add(threadDataSource.loadLatestPage().subscribe(new LoggingSubscriber<Message>(this)));
						}
						lastUnreadCount = bucket.getNotSeenMessageCount();
					}
				}));

		// Each emission is the full current list of page records.
		viewSubscriptions.add(threadDataSource.observePages()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new LoggingSubscriber<List<SyncRecord>>(this, "Load messages") {
					boolean firstLoad = true;

					@Override
					public void onNext(List<SyncRecord> adapter) {
						super.onNext(adapter);
						onMessagesLoaded(adapter);
					}

					public void onMessagesLoaded(List<SyncRecord> records) {
						// The first emission loads the page around the target message from the
						// intent.
						if (firstLoad) {
							loadThreadMessages(messageId);
						}
						// The first-time state is turned on whenever the pager reports more to
						// load.
						if (threadDataSource.canLoadMore()) {
							messageAdapter.setFtuxEnabled(true);
						}
						// The adapter is not updated for the "saves" thread here.
						if (!threadId.equals("saves")) {
							updateMessages(records);
						}
						// After the first emission, video playback is updated once, 500 ms later
						// on the main thread, so the centered video starts playing without a
						// scroll.
						if (firstLoad) {
							firstLoad = false;
							viewSubscriptions.add(Observable.just(scrollListener)
									.delay(500, TimeUnit.MILLISECONDS)
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(new LoggingSubscriber<MessageScrollListener>(this, "Play video on first load") {
										@Override
										public void onNext(MessageScrollListener listener) {
											super.onNext(listener);
											onScrollListenerReady(listener);
										}

										public void onScrollListenerReady(MessageScrollListener listener) {
											scrollListener.updateVideoPlayback();
										}
									}));
						}
					}
				}));
	}

	/**
	 * Posts the event that asks other screens to refresh their thread data.
	 */
	private void postThreadRefreshEvent() {
		EventBus.getInstance().post(new ActionDialogDismissedEvent());
	}

	/**
	 * Replaces the adapter's rows while keeping the scroll steady: an empty list jumps to the end,
	 * otherwise the top visible message is pinned, and a new last row is marked for animation.
	 */
	private void updateMessages(@NonNull List<SyncRecord> records) {
		if (messageAdapter != null) {
			// Scroll position and ids are read before setMessages changes the adapter.
			boolean wasEmpty = !messageAdapter.hasMessages();
			String previousLastId = null;
			if (messageAdapter.getMessageCount() > 0) {
				previousLastId = messageAdapter.getMessageId(messageAdapter.getMessageCount() - 1);
			}
			String newLastId = null;
			if (records.size() > 0) {
				newLastId = records.get(records.size() - 1).getGroupId();
			}
			int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
			String firstVisibleItemId = null;
			if (firstVisibleItemPosition >= 0) {
				firstVisibleItemId = messageAdapter.findNearestPlayableMessageId(firstVisibleItemPosition);
			}
			boolean addingNewRow = false;
			// A new row counts as added only when the adapter had rows and the last group id
			// differs after the update.
			if (previousLastId != null && records.size() > 0) {
				if (!StringUtils.equalsNullSafe(previousLastId, newLastId)) {
					addingNewRow = true;
				}
			}
			// The animation is queued before setMessages, so the adapter can apply it when binding
			// the new row.
			if (addingNewRow && newLastId != null) {
				messageAdapter.addPendingAnimation(newLastId);
			}
			messageAdapter.setMessages(records);
			Logger.infoObject(this, "updateAdapter - addingNewRow: {}, newLastItemId: {}, wasEmpty: {}, firstVisibleItemId: {}", addingNewRow, newLastId, wasEmpty, firstVisibleItemId);
			// The first fill scrolls to the newest message; later fills keep the old top message
			// at the top edge.
			if (wasEmpty) {
				Logger.infoObject(this, "Scroll to end");
				scrollToLatest();
			} else if (firstVisibleItemId != null) {
				// A top message that is no longer in the list leaves the scroll as it is.
				int position = messageAdapter.indexOfItem(firstVisibleItemId);
				Logger.infoObject(this, "scroll to position: {} of {}", position, records.size());
				if (position > -1) {
					Logger.infoObject(this, "Previous position was: {} and new position is: {}", firstVisibleItemPosition, position);
					layoutManager.scrollToPositionWithOffset(position, 0);
				}
			}
			// Any update also starts the unread flag's hide timer and ends the loading overlay.
			scheduleHideUnreadFlag();
			hideLoading();
		}
	}

	/**
	 * The background is hidden before the animator is cancelled; cancel() also calls the end
	 * listener, which sees the background gone and starts no new fade.
	 */
	private void hideLoading() {
		loadingThreadsBackgroundView.setVisibility(View.GONE);
		if (loadingAnimator != null) {
			loadingAnimator.cancel();
			loadingAnimator = null;
		}
	}

	/**
	 * Sets recipientName for sends and binds the header: groups get members loaded in order in the
	 * background, other threads get the employee whose id is the thread id, when known.
	 */
	private void loadThreadHeader(Bucket bucket) {
		List<Employee> members = new ArrayList<>();
		if (bucket.isOneOnOne()) {
			List<Employee> others = bucket.getMembers();
			recipientName = !others.isEmpty() ? ContactUtils.getDisplayName(others.get(0)) : "";
			Employee employee = HelpfulApplication.getEmployee(threadId);
			// A one-on-one with a person reachable only by phone, with no email, hides the camera
			// fab.
			if (employee != null && StringUtils.isNullOrBlank(employee.getEmail()) && StringUtils.isNotBlank(employee.getPhone())) {
				fabCamera.setVisibility(View.GONE);
			}
		} else if (bucket.isGroup()) {
			// A group with no name uses the lower-cased group string as its recipient name.
			String defaultName = getString(R.string.group).toLowerCase();
			recipientName = StringUtils.isNotBlank(bucket.getName()) ? bucket.getName() : defaultName;
		}
		if (bucket.isGroup()) {
			// Only the first ordered list is used; the subscriber unsubscribes after it or after
			// an error.
			viewSubscriptions.add(ThreadHeaderLayout.observeEmployees(this, bucket).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new LoggingSubscriber<List<Employee>>(this, "ordered members") {
						@Override
						public void onNext(@NonNull List<Employee> orderedMembers) {
							onOrderedMembers(orderedMembers);
						}

						@Override
						public void onError(Throwable throwable) {
							super.onError(throwable);
							unsubscribe();
						}

						public void onOrderedMembers(@NonNull List<Employee> orderedMembers) {
							super.onNext(orderedMembers);
							unsubscribe();
							threadHeaderLayout.bindHeader(ThreadHeaderLayout.titleFor(bucket), orderedMembers);
						}
					}));
		} else {
			// For non-group threads the header shows at most one member.
			Employee employee = HelpfulApplication.getEmployee(threadId);
			if (employee != null) {
				members.add(employee);
			}
			threadHeaderLayout.bindHeader(ThreadHeaderLayout.titleFor(bucket), members);
		}
	}

	/**
	 * Flips the mute state and applies it to videos now on screen; rows bound later get it from
	 * updateVideoPlayback.
	 */
	private void toggleMessagesMutedState() {
		messagesMuted = !messagesMuted;
		int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
		int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
			if (i >= 0) {
				View itemView = layoutManager.findViewByPosition(i);
				if (itemView instanceof MessageLayout) {
					String id = ((MessageLayout) itemView).getMessageId();
					Message message = VideoRepository.getInstance(this).findById(id);
					if (message != null && message.isVideo()) {
						((MessageLayout) itemView).setMuted(messagesMuted);
					}
				}
			}
		}
	}

	/**
	 * The resting fab position: 20 dp above the bottom.
	 */
	private void resetFabMargin() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fabCamera.getLayoutParams();
		params.bottomMargin = DisplayUtils.dpToPx(this, 20);
		fabCamera.setLayoutParams(params);
	}

	/**
	 * Zero bottom margin, used while the camera is open.
	 */
	private void clearFabMargin() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fabCamera.getLayoutParams();
		params.bottomMargin = 0;
		fabCamera.setLayoutParams(params);
	}

	@OnClick(R.id.unread_flag_count)
	void clickedUnreadCount() {
		unreadFlag.setVisibility(View.GONE);
	}

	/**
	 * Drops the pending GIF and returns the input row to its text mode, with the camera, gallery
	 * and GIF buttons back and the send button hidden.
	 */
	private void clearGifPreview() {
		dismissKeyboard(true);
		pendingGif = null;
		fabCamera.setVisibility(View.VISIBLE);
		cameraRollButton.setVisibility(View.VISIBLE);
		gifButton.setVisibility(View.VISIBLE);
		sendButtonContainer.setVisibility(View.GONE);
		sendButton.setVisibility(View.INVISIBLE);
		textField.setVisibility(View.VISIBLE);
		gifPreviewContainer.setVisibility(View.GONE);
	}

	/**
	 * Keeps the chosen GIF as pending and replaces the text field with a preview of it, sized like
	 * a GIF list item, with only the send button left active.
	 */
	private void showGifPreview(GiphyGif gif) {
		dismissKeyboard(true);
		inputContainer.setVisibility(View.VISIBLE);
		showGifList();
		pendingGif = gif;
		cameraRollButton.setVisibility(View.GONE);
		fabCamera.setVisibility(View.GONE);
		sendButtonContainer.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.VISIBLE);
		gifButton.setVisibility(View.GONE);
		textField.setVisibility(View.GONE);
		gifPreviewContainer.setVisibility(View.VISIBLE);
		// The cast requires the preview's parent to be a RelativeLayout; size comes from the GIF
		// list adapter's item dimensions.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gifPreviewImageView.getLayoutParams();
		params.height = gifListLayout.adapter.itemHeight;
		params.width = gifListLayout.adapter.itemWidth;
		gifPreviewImageView.setLayoutParams(params);
		String gifUrl = gif.getGifUrl();
		if (gifUrl != null) {
			Glide.with(this)
					.load(gifUrl)
					.apply(new RequestOptions().centerCrop())
					.into(gifPreviewImageView);
		}
	}

	/**
	 * Resets the input row, then on an io thread copies the larger GIF into a uniquely named file
	 * in the media folder and starts its upload and send with a shared request id.
	 */
	private void saveAndSendGif(final GiphyGif gif) {
		hideGifList();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textMessageContainer.getLayoutParams();
		layoutParams.bottomMargin = 0;
		textMessageContainer.setLayoutParams(layoutParams);
		cameraRollButton.setVisibility(View.VISIBLE);
		gifButton.setVisibility(View.VISIBLE);
		fabCamera.setVisibility(View.VISIBLE);
		sendButtonContainer.setVisibility(View.GONE);
		sendButton.setVisibility(View.INVISIBLE);
		textField.setVisibility(View.VISIBLE);
		gifPreviewContainer.setVisibility(View.GONE);

		Observable.just(getApplicationContext())
				.observeOn(Schedulers.io())
				.subscribeOn(Schedulers.io())
				.subscribe(new LoggingSubscriber<Context>(this, "Save file to disk.") {
					@Override
					public void onNext(Context context) {
						super.onNext(context);
						onContextReady(context);
					}

					public void onContextReady(Context context) {
						// A random UUID file name keeps each sent GIF in its own file.
						MediaFile mediaFile = MediaFile
								.createTemporary(MediaFiles.getMediaDirectory(ThreadActivity.this) + "/" + UUID.randomUUID() + ".gif");
						try {
							FileUtils.copyURLToFile(URI.create(gif.getLargerGifUrl()).toURL(), mediaFile.toFile());
						} catch (IOException e) {
							e.printStackTrace();
						}
						MediaRecipientSpec recipient = getRecipientSpec();
						String requestId = UUID.randomUUID().toString();
						// Uploaded with no transcript or text, only the file and recipient.
						MediaService.startUploadWithTranscript(ThreadActivity.this, requestId, null, mediaFile, null, null, recipient);
						MediaService.startSendMessage(ThreadActivity.this, requestId, recipient, true);
					}
				});
	}

	/**
	 * Looks up the message and asks the server to unsave it; an unknown id does nothing, and a
	 * success records analytics and shows a toast.
	 */
	private void unsaveMedia(String videoId) {
		final Message message = VideoRepository.getInstance(this).findById(videoId);
		if (message != null) {
			viewSubscriptions.add(ApiClients.getInstance().unsaveMedia(new HashSet<>(Collections.singleton(message.getId())))
					.subscribeOn(RemoteRepository.networkScheduler)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<List<MediaSave>>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable throwable) {

						}

						@Override
						public void onNext(List<MediaSave> mediaSaves) {
							onUnsaved(mediaSaves);
						}

						public void onUnsaved(List<MediaSave> mediaSaves) {
							Analytics.saveMedia(ThreadActivity.this, message);
							ToastModel.newBuilder().emoji("\u2b50").message("Media unsaved!").duration(Toast.LENGTH_SHORT).build().show(ThreadActivity.this);
						}
					}));
		}
	}

	/**
	 * Same flow as unsaveMedia but saves the message.
	 */
	private void saveMedia(String videoId) {
		final Message message = VideoRepository.getInstance(this).findById(videoId);
		if (message != null) {
			viewSubscriptions.add(ApiClients.getInstance().saveMedia(new HashSet<>(Collections.singleton(message.getId())))
					.subscribeOn(RemoteRepository.networkScheduler)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<List<MediaSave>>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable throwable) {

						}

						@Override
						public void onNext(List<MediaSave> mediaSaves) {
							onSaved(mediaSaves);
						}

						public void onSaved(List<MediaSave> mediaSaves) {
							Analytics.saveMedia(ThreadActivity.this, message);
							ToastModel.newBuilder().emoji("\u2b50").message("Media saved!").duration(Toast.LENGTH_SHORT).build().show(ThreadActivity.this);
						}
					}));
		}
	}

	/**
	 * Copies the message's media to a new file under external storage on an io thread, then has
	 * the media scanner index it and posts EmptyEvent; an unknown id does nothing.
	 */
	private void downloadVideo(QueryEvent query) {
		final Message message = VideoRepository.getInstance(this).findById(query.getQuery());
		if (message != null) {
			ToastModel.newBuilder().message("Download started...").build().show(this);
			final String extension = MimeTypeMap.getFileExtensionFromUrl(message.getUrl());
			// The extension comes from the message URL and the name from a random UUID, so
			// downloads never overwrite each other.
			final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Brightloom/" + UUID.randomUUID() + ".".concat(extension);
			final File downloadFile = new File(filePath);

			Observable.just(getApplicationContext())
					.observeOn(Schedulers.io())
					.subscribeOn(Schedulers.io())
					.subscribe(new LoggingSubscriber<Context>(this, "Save file to disk.") {
						@Override
						public void onNext(Context context) {
							super.onNext(context);
							onContextReady(context);
						}

						public void onContextReady(Context context) {
							try {
								FileUtils.copyURLToFile(URI.create(message.getUrl()).toURL(), downloadFile);
								// Scanning makes the new file show up in other media apps; the
								// callback only logs the path and uri.
								MediaScannerConnection.scanFile(context, new String[]{ filePath }, null,
										new MediaScannerConnection.OnScanCompletedListener() {

											public void onScanCompleted(String path, Uri uri) {
												Logger.info("ExternalStorage", "Scanned " + path + ":");
												Logger.info("ExternalStorage", "-> uri=" + uri);
											}
										});
								EventBus.getInstance().post(new EmptyEvent());
							} catch (IOException e) {
								Logger.error("Error occurred when saving file", e);
							}
						}
					});
		}
	}

	/**
	 * Receives every event on the EventBus while the activity is resumed and calls the method that
	 * matches its type.
	 */
	private class EventBusSubscriber extends LoggingSubscriber<BaseEvent> {
		@Override
		public void onNext(BaseEvent baseEvent) {
			handleEvent(baseEvent);
		}

		EventBusSubscriber(@NonNull Object model) {
			super(model, "EventBus");
		}

		/**
		 * The first matching instanceof branch wins and other events are ignored.
		 */
		public void handleEvent(BaseEvent baseEvent) {
			super.onNext(baseEvent);
			// RefreshEvent flips the video mute state.
			if (baseEvent instanceof RefreshEvent) {
				toggleMessagesMutedState();
			} else if (baseEvent instanceof CueCardRequestEvent) {
				if (cueCardIntent != null) {
					VideoCueCardActivity.start(ThreadActivity.this, cueCardIntent);
				} else {
					VideoCueCardActivity.start(ThreadActivity.this);
				}
			} else if (baseEvent instanceof QueryEvent) {
				// From API 23 the write permission is checked at run time; without it the media id
				// is kept and the grant result continues the download.
				if (Build.VERSION.SDK_INT >= 23) {
					if (ThreadActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
						downloadVideo((QueryEvent) baseEvent);
					} else {
						pendingDownloadMediaId = ((QueryEvent) baseEvent).getQuery();
						ThreadActivity.this.requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_PERMISSION);
					}
				} else {
					downloadVideo((QueryEvent) baseEvent);
				}
			} else if (baseEvent instanceof GifEvent) {
				GiphyGif gif = ((GifEvent) baseEvent).getGif();
				if (gif != null) {
					showGifPreview(gif);
				}
			} else if (baseEvent instanceof UrlEvent) {
				String videoId = ((UrlEvent) baseEvent).getUrl();
				if (videoId != null) {
					saveMedia(videoId);
				}
			} else if (baseEvent instanceof MessageEvent) {
				String videoId = ((MessageEvent) baseEvent).getMessage();
				if (videoId != null) {
					unsaveMedia(videoId);
				}
			} else if (baseEvent instanceof MediaUpdatedEvent) {
				Message message = ((MediaUpdatedEvent) baseEvent).getItem();
				VideoRecipientActivity.startForward(ThreadActivity.this, message);
			} else if (baseEvent instanceof ImageNotice) {
				String mediaId = ((ImageNotice) baseEvent).image;
				Message item = VideoRepository.getInstance(ThreadActivity.this).findById(mediaId);
				if (item != null && item.hasLinks()) {
					String url = item.getLinks().get(0).url();
					if (!(url.startsWith("https://") || url.startsWith("http://"))) {
						url = "http://" + url;
					}
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}
			} else if (baseEvent instanceof AudioNotice) {
				Message message = VideoRepository.getInstance(ThreadActivity.this).findById(((AudioNotice) baseEvent).audio);
				if (message != null) {
					new ThreadActionDialog(ThreadActivity.this, message).show();
				}
			} else if (baseEvent instanceof LinkNotice) {
				// A tap first closes the GIF list or the keyboard; only when neither is open does
				// it open the message detail screen.
				if (gifListLayout.getVisibility() == View.VISIBLE) {
					hideGifList();
				} else if (textField.hasFocus()) {
					dismissKeyboard(true);
				} else {
					try {
						String messageId = ((LinkNotice) baseEvent).link;
						// Remembered so the next onResume posts a ReactionEvent for this message.
						detailMessageId = messageId;
						MessageDetailActivity.start(ThreadActivity.this, messageId, 3);
					} catch (Exception e) {
						Logger.error("LOL", e);
					}
				}
			} else if (baseEvent instanceof TitleEvent) {
				String title = ((TitleEvent) baseEvent).getTitle();
				if (title != null) {
					EditTranscriptionActivity.start(ThreadActivity.this, title);
				}
			} else if (baseEvent instanceof CloseEvent) {
				focusMessageField();
			} else if (baseEvent instanceof LikeEvent) {
				String text = ((LikeEvent) baseEvent).text;
				if (text != null) {
					ReactionsActivity.start(ThreadActivity.this, text);
				}
			} else if (baseEvent instanceof TextEvent) {
				String text = ((TextEvent) baseEvent).getText();
				if (text != null) {
					Message message = VideoRepository.getInstance(ThreadActivity.this).findById(text);
					if (message != null) {
						new ShareMenuDialog(ThreadActivity.this, message).show();
					}
				}
			} else if (baseEvent instanceof PrivateSendEvent) {
				loadLatestMessages();
			} else if (baseEvent instanceof ProfileNotice) {
				// Asks to confirm deleting the message, naming it as a video, photo or message by
				// its kind.
				final ProfileNotice notice = (ProfileNotice) baseEvent;
				String type = "video";
				if (notice.message.isImage()) {
					type = "photo";
				} else if (notice.message.isText()) {
					type = "message";
				}
				final AlertDialog dialog = new AlertDialog.Builder(ThreadActivity.this)
						.setTitle("Delete this " + type + " from Brightloom?")
						.setMessage("This " + type + " will also be deleted from everyone\u2019s Saves, and links.")
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton("DELETE " + type.toUpperCase(), null).create();
				dialog.show();
				// getButton only returns the buttons after show(), so colors and the click
				// listener are set after it.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ThreadActivity.this, R.color.red));
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ThreadActivity.this, R.color.helpful_blue_semi_bright));
				// Replacing the positive button's listener stops the automatic dismiss, so the
				// dialog is dismissed here after deleting.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteMediaFromThread(notice);
						dialog.dismiss();
					}
				});
			} else if (baseEvent instanceof IdEvent) {
				// Records the read timestamp for the media with a progress indicator; success
				// posts ActionDialogDismissedEvent, failure shows a toast.
				String mediaId = ((IdEvent) baseEvent).getId();
				showProgress();
				LoggingSubscriber<Void> markReadSubscriber = new LoggingSubscriber<Void>(this, "Mark thread as read") {
					@Override
					public void onNext(Void aVoid) {
						onMarked(aVoid);
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						hideProgress();
						ToastModel.newBuilder().message("We were unable to mark your messages as read").emoji("\uD83D\uDC94").build().show(getApplicationContext());
					}

					public void onMarked(Void aVoid) {
						super.onNext(aVoid);
						hideProgress();
					}
				};
				// cache() is placed before doOnNext and subscribe, so the network call runs once
				// for this chain.
				viewSubscriptions.add(RemoteRepository.recordTimestamp(mediaId)
						.subscribeOn(RemoteRepository.networkScheduler)
						.observeOn(AndroidSchedulers.mainThread())
						.cache()
						.doOnNext(new Action1<Void>() {
							@Override
							public void call(Void aVoid) {
								onMarkedSeen(aVoid);
							}

							public void onMarkedSeen(Void aVoid) {
								EventBus.getInstance().post(new ActionDialogDismissedEvent());
							}
						})
						.subscribe(markReadSubscriber));
			} else if (baseEvent instanceof ActionNotice) {
				// Resends a failed message from its stored request, logging a retry event first.
				SendMessageRequest request = ((ActionNotice) baseEvent).message.getRequest();
				if (request != null) {
					Analytics.retrySend(getApplicationContext(), MessagingEvent.MessageContext.PRIVATE_MESSAGE, request);
					MediaService.resend(ThreadActivity.this, request);
				}
			} else if (baseEvent instanceof OpenCameraEvent) {
				// Opens the camera as record-on-start does, with the fab margin zeroed.
				clearFabMargin();
				cameraHelper.animateCameraOpen(false);
				if (gifListLayout.getVisibility() != View.VISIBLE) {
					fabCamera.setVisibility(View.VISIBLE);
				}
			} else if (baseEvent instanceof ThreadUpdatedEvent) {
				// Only updates for this thread trigger a refresh.
				if (((ThreadUpdatedEvent) baseEvent).threadId.equals(threadId)) {
					postThreadRefreshEvent();
				}
			} else if (baseEvent instanceof VideoNotice) {
				// Tells the adapter which message is now playing.
				messageAdapter.notifyPlayingMessage(((VideoNotice) baseEvent).video);
			} else if (baseEvent instanceof ReplyEvent) {
				ReplyEvent event = (ReplyEvent) baseEvent;
				messageAdapter.notifyPlayingMessage(event.text);
				// Marks the message playing and opens its view in the zoomed layout.
				zoomedViewLayout.openMessage(event.messageView);
			} else if (baseEvent instanceof LibraryClosedEvent) {
				// Closing the gallery puts the text row and fab back in place and removes the
				// camera roll tint.
				if (galleryLayout != null) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textMessageContainer.getLayoutParams();
					layoutParams.bottomMargin = 0;
					textMessageContainer.setLayoutParams(layoutParams);
					resetFabMargin();
					galleryLayout.hide();
					cameraRollButton.clearColorFilter();
				}
			} else if (baseEvent instanceof ItemSelectedEvent) {
				// A picture picked from the gallery goes through the same preview as a captured one.
				MediaFile mediaFile = ((ItemSelectedEvent) baseEvent).getItem().getMedia();
				ImagePreviewActivity.startForResult(ThreadActivity.this, mediaFile, getRecipientSpec(), REQUEST_CAPTURE);
			} else if (baseEvent instanceof EmployeeEvent) {
				// Shows the tapped member's profile with a private message action.
				Employee employee = ((EmployeeEvent) baseEvent).employee;
				EmployeeProfileDialog dialog = new EmployeeProfileDialog(ThreadActivity.this, employee);
				dialog.setActionText(R.string.send_private_message);
				dialog.setActionVisibility(4);
				dialog.show();
			}
		}

		/**
		 * Requests the newest page and shows the adapter's bottom loader until a message arrives.
		 */
		private void loadLatestMessages() {
			final Observable<Message> messageObservable = threadDataSource.loadLatestPage();
			// Same reference test as in loadThreadMessages: the loader shows unless the pager
			// returned the shared empty instance.
			if (messageObservable != Observable.<Message>empty()) {
				messageAdapter.setLoadingNext(true);
			}
			viewSubscriptions.add(messageObservable.subscribe(new LoggingSubscriber<Message>(this) {
				@Override
				public void onNext(Message message) {
					onLoaded(message);
				}

				public void onLoaded(Message videoSyncRecord) {
					super.onNext(videoSyncRecord);
					messageAdapter.setLoadingNext(false);
				}
			}));
		}

		/**
		 * A message not yet on the server is deleted through the media service by its send
		 * request; a server message is deleted remotely and, once that succeeds, removed from the
		 * local thread.
		 */
		private void deleteMediaFromThread(final ProfileNotice event1) {
			SendMessageRequest request = event1.message.getRequest();
			// Local messages with no stored request are left as they are.
			if (event1.message.isLocal()) {
				if (request != null) {
					Analytics.retrySend(getApplicationContext(), MessagingEvent.MessageContext.PRIVATE_MESSAGE, request);
					MediaService.deleteMessage(ThreadActivity.this, request);
				}
			} else {
				final String messageThreadId = event1.message.getThreadId();
				User user = PreferenceUtils.getSavedUser(ThreadActivity.this);
				final String mediaId = event1.message.getId();
				// Remote deletion needs a non-empty media id; it is retried three times and a
				// final failure is only logged.
				if (StringUtils.isNotEmpty(mediaId)) {
					Subscription subscribe = ApiClients.getInstance().deleteMedia(user.getId(), mediaId)
							.retry(3)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribeOn(RemoteRepository.networkScheduler)
							.subscribe(new LoggingSubscriber<Void>(ThreadActivity.this, "Delete media") {
								@Override
								public void onNext(Void aVoid) {
									super.onNext(aVoid);
									onDeleted(aVoid);
								}

								public void onDeleted(Void aVoid) {
									MediaService.removeMessage(ThreadActivity.this, messageThreadId, mediaId);
								}

								@Override
								public void onError(Throwable throwable) {
									Logger.warn("Failed to delete media {}", mediaId);
								}
							});
					viewSubscriptions.add(subscribe);
				}
			}
		}
	}

	/**
	 * Camera lifecycle callbacks: opening starts the camera view, recording goes fullscreen,
	 * stopping undoes that, and captured media goes to a preview screen with this thread as
	 * recipient.
	 */
	private class CameraCallbacks implements CameraHelper.CameraCallbacks {
		@Override
		public void requestPermissions(String[] permissions, int requestCode) {
			ActivityCompat.requestPermissions(ThreadActivity.this, permissions, requestCode);
		}

		@Override
		public boolean hasPermissions(String[] permissions) {
			return PermissionUtils.hasPermissions(ThreadActivity.this, permissions);
		}

		@Override
		public void onCameraOpened(CameraView cameraView) {
			cameraView.openCamera();
		}

		@Override
		public void onCameraDetached(CameraView cameraView) {

		}

		/**
		 * Removing the preview clears any cue card and closes the camera view.
		 */
		@Override
		public void onPreviewRemoved(CameraView cameraView) {
			cueCardIntent = null;
			cameraView.setupCueCard(null);
			cameraView.closeCamera();
		}

		/**
		 * Recording takes the whole screen, so the keyboard, typed text, GIF list and cue card are
		 * cleared, and the fab margin drops to zero.
		 */
		@Override
		public void onRecordingStarted() {
			dismissKeyboard(true);
			hideGifList();
			cueCardIntent = null;
			cameraView.setupCueCard(null);
			enterFullscreen();
			clearFabMargin();
		}

		@Override
		public void onRecordingStopped() {

		}

		@Override
		public void onRecordingFinished() {

		}

		/**
		 * Undoes the recording layout; a thread opened to record straight away closes once the
		 * camera stops.
		 */
		@Override
		public void onCameraStopped() {
			resetFabMargin();
			exitFullscreen();
			cueCardIntent = null;
			cameraView.setupCueCard(null);
			if (getIntent().getBooleanExtra(KEY_RECORD_ON_START_ID, false)) {
				finish();
			}
		}

		/**
		 * Sends the recorded video and its parts and thumbnails to the preview screen with request
		 * code 1 and the caption.
		 */
		@Override
		public void onVideoRecorded(String caption, File out, File thumbnail, List<File> outputParts, List<File> outputThumbnails) {
			cueCardIntent = null;
			cameraView.setupCueCard(null);
			VideoPreviewActivity.startForResult(ThreadActivity.this, MediaFile.createTemporary(out.getPath()), thumbnail, outputParts, outputThumbnails, getRecipientSpec(), caption, 1);
		}

		/**
		 * A camera error closes the camera and puts the fab back in its resting place.
		 */
		@Override
		public void onVideoEvent(final CameraErrorEvent event) {
			Logger.infoObject(ThreadActivity.this, "onVideoSending closing camera");
			resetFabMargin();
			cameraHelper.animateCameraClose();
		}

		@Override
		public void onCameraReset() {

		}

		/**
		 * When the preview starts, the camera is closed behind it.
		 */
		@Override
		public void onPreviewStarted() {
			resetFabMargin();
			cameraHelper.animateCameraClose();
		}

		/**
		 * A captured photo goes to the image preview, whose result scrolls the list to the sent
		 * item.
		 */
		@Override
		public void onImageCaptured(File out) {
			cameraView.setupCueCard(null);
			ImagePreviewActivity.startForResult(ThreadActivity.this, MediaFile.createTemporary(out.getPath()), getRecipientSpec(), REQUEST_CAPTURE);
		}

		@Override
		public boolean isRecording() {
			return true;
		}

		@Override
		public void onCameraClosed() {

		}

		@Override
		public void onCameraAttached(CameraView cameraView) {

		}
	}

	/**
	 * Runs on each scroll: closes a stale keyboard, schedules seen marks, plays the centered
	 * video, and asks for older or newer pages at the list edges.
	 */
	class MessageScrollListener extends RecyclerView.OnScrollListener {
		/**
		 * Bottom position at the previous check; starting at -1 lets the first real bottom
		 * position trigger a fetch.
		 */
		private int lastBottomPosition = -1;
		private int lastScrollDy = 0;
		@NonNull
		private final LinearLayoutManager layoutManager;
		/**
		 * Id used for the last older-page request, so the same top message does not request twice.
		 */
		String firstMessageId;
		String currentMessageId;
		private MessageAdapter adapter;

		MessageScrollListener(@NonNull LinearLayoutManager layoutManager, @NonNull MessageAdapter adapter) {
			this.layoutManager = layoutManager;
			this.adapter = adapter;
		}

		/**
		 * dy is the vertical scroll delta, and the work below runs on every scroll callback.
		 */
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// While focus is fresh, the delta is stored; after two seconds a change of more than
			// 10 from the stored delta closes the keyboard.
			if (!isFocusStale()) {
				lastScrollDy = dy;
			} else if (Math.abs(lastScrollDy - dy) > 10d) {
				dismissKeyboardIfStale();
			}
			scheduleSeenMarks();
			updateVideoPlayback();
			// Page checks are posted to run after the current scroll pass, when visible positions
			// are up to date.
			if (Math.abs(dy) > 0) {
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						maybeLoadNextPage();
					}
				});
			}
		}

		/**
		 * At the top row, asks for the page before the nearest playable message once per new id;
		 * at the last row, asks for the latest page once per new bottom position.
		 */
		private void maybeLoadNextPage() {
			int itemPosition = layoutManager.findFirstVisibleItemPosition();
			// Only the exact first row counts as the top.
			if (itemPosition == 0) {
				String newFirstId = adapter.findNearestPlayableMessageId(itemPosition);
				if (newFirstId != null) {
					if (!newFirstId.equals(firstMessageId)) {
						firstMessageId = newFirstId;
						loadThreadMessages(firstMessageId);
					}
				}
			}

			// bottomPosition != 0 keeps a list with a single visible row from asking for the
			// latest page.
			int bottomPosition = layoutManager.findLastVisibleItemPosition();
			if (bottomPosition == adapter.getItemCount() - 1 && bottomPosition != 0 && lastBottomPosition != bottomPosition) {
				final Observable<Message> messageObservable = threadDataSource.loadLatestPage();
				if (messageObservable != Observable.<Message>empty()) {
					adapter.setLoadingNext(true);
				}
				viewSubscriptions.add(messageObservable.subscribe(new LoggingSubscriber<Message>(this) {
					@Override
					public void onNext(Message message) {
						onLoaded(message);
					}

					public void onLoaded(Message videoSyncRecord) {
						super.onNext(videoSyncRecord);
						adapter.setLoadingNext(false);
					}
				}));
			}
			// Stored after the check, so staying on the same bottom row does not request again.
			lastBottomPosition = bottomPosition;
			currentMessageId = adapter.getPlayableMessageId(bottomPosition);
		}

		/**
		 * Only the visible video nearest the list's center plays; every other visible video is
		 * paused, and all get the current mute state.
		 */
		private void updateVideoPlayback() {
			int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
			int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
			MessageLayout centeredView = findCenteredMessage(firstVisiblePosition, lastVisiblePosition);
			for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
				View itemView = layoutManager.findViewByPosition(i);
				if (itemView instanceof MessageLayout) {
					MessageLayout messageView = (MessageLayout) itemView;
					Message message = messageView.getMessage();
					if (message != null) {
						if (message.isVideo()) {
							// equals is an identity check on the view; a null centered view pauses
							// every video.
							if (messageView.equals(centeredView)) {
								messageView.autoPlay();
								messageView.setMuted(messagesMuted);
							} else {
								messageView.pause();
								messageView.setMuted(messagesMuted);
							}
						}
					}
				}
			}
		}

		/**
		 * Compares each visible video row's global center with the list's center and returns the
		 * closest, or null when no video is visible.
		 */
		@Nullable
		private MessageLayout findCenteredMessage(int firstVisiblePosition, int lastVisiblePosition) {
			MessageLayout closestToCenterView = null;
			float bestCenterYDifference = Float.MAX_VALUE;
			// Rects come from a shared pool and must be recycled before returning.
			Rect recyclerViewBounds = RectPool.obtainRect();
			Rect itemViewBounds = RectPool.obtainRect();
			recyclerView.getGlobalVisibleRect(recyclerViewBounds);
			for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
				if (i < 0) {
					continue;
				}
				View itemView = layoutManager.findViewByPosition(i);
				if (itemView instanceof MessageLayout) {
					MessageLayout messageView = (MessageLayout) itemView;
					Message message = messageView.getMessage();
					if (message == null || !message.isVideo()) {
						continue;
					}
					itemView.getGlobalVisibleRect(itemViewBounds);
					// A list spanning 100 to 900 has center 500; a row from 400 to 700 is 50 away,
					// beating a row 120 away.
					float centerDifference = Math.abs(itemViewBounds.exactCenterY() - recyclerViewBounds.centerY());
					if (centerDifference < bestCenterYDifference) {
						bestCenterYDifference = centerDifference;
						closestToCenterView = messageView;
					}
				}
			}
			// Both rects are returned to the pool on every path.
			RectPool.recycleRect(itemViewBounds);
			RectPool.recycleRect(recyclerViewBounds);
			return closestToCenterView;
		}

		/**
		 * For each visible playable message not yet in the map, starts a one-second timer that
		 * marks it seen if it is still on screen when the timer fires.
		 */
		private void scheduleSeenMarks() {
			int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
			int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
			for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
				if (i < 0) {
					continue;
				}
				View itemView = layoutManager.findViewByPosition(i);
				// Rows that provide a count pass it on, so the seen report includes it in seconds.
				final CountProvider counter = itemView instanceof CountProvider ? ((CountProvider) itemView) : null;
				final String messageIdAtPosition = adapter.getPlayableMessageId(i);
				// A message already in the map keeps its timer, so it is only scheduled once while
				// the activity is resumed.
				if (messageIdAtPosition != null && videoSubscriptions.get(messageIdAtPosition) == null) {
					final int position = i;
					// Kept in the map and in activitySubscriptions, so onPause cancels it.
					Subscription subscription = Observable.timer(1000, TimeUnit.MILLISECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<Long>() {
								@Override
								public void call(Long aLong) {
									onTimer(aLong);
								}

								public void onTimer(Long aLong) {
									// The message must still be at the same position and that
									// position still visible; a finished mark leaves its map
									// entry, so it is not scheduled again.
									if (messageIdAtPosition.equals(adapter.getPlayableMessageId(position)) &&
										position <= layoutManager.findLastVisibleItemPosition() &&
										position >= layoutManager.findFirstVisibleItemPosition()) {
										final ThreadActivity activity = ThreadActivity.this;
										viewSubscriptions.add(loadAndMarkSeen(activity.getApplicationContext(), threadDataSource, messageIdAtPosition, counter)
												.subscribe(new LoggingSubscriber<Message>(activity, "Mark video as seen")));
									} else {
										// The entry is removed so that the message can be
										// scheduled again where it now stands, if it is still in
										// view, or the next time it scrolls into view.
										videoSubscriptions.remove(messageIdAtPosition);
										scheduleSeenMarks();
									}
								}
							});
					// The entry is added after subscribe, since the timer can only fire after this
					// method returns.
					videoSubscriptions.put(messageIdAtPosition, subscription);
					activitySubscriptions.add(subscription);
				}
			}
		}
	}
}
