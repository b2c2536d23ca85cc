/*
 * Lets the user pick people or groups to receive freshly recorded media, a text message or a
 * forwarded message, then either sends it privately or shares a link to it. onDataReady reads the
 * intent, builds the recipient adapter and, except when forwarding, starts the uploads. onResume
 * loads the directory and buckets into the list and subscribes to the event bus, where link-ready,
 * link-failed, share and send events drive a set of pending flags. The send path turns the
 * adapter's selected employee and group ids into a MediaRecipientSpec, and may first create a
 * group on the server. Contacts imported from the phone, a Google account or Slack are saved as
 * queued outbox rows, and syncContactSources uploads them and adds the returned employees to the
 * list.
 */
package com.lorrera.app.video;

import android.Manifest;
import android.accounts.Account;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.gson.Gson;
import com.lorrera.app.BaseActivity;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.analytics.GrowEvent;
import com.lorrera.app.analytics.MessagingEvent;
import com.lorrera.app.analytics.MixpanelManager;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bucket.ContactSyncRepository;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.OutboxMessage;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.cache.Directory;
import com.lorrera.app.cache.SimpleCache;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.ConnectionToastEvent;
import com.lorrera.app.events.DoneEvent;
import com.lorrera.app.events.LinkFailedEvent;
import com.lorrera.app.events.LinkReadyEvent;
import com.lorrera.app.events.PrivateSendEvent;
import com.lorrera.app.events.RecipientSelectedEvent;
import com.lorrera.app.events.RecipientsUpdatedEvent;
import com.lorrera.app.events.ShareSheetEvent;
import com.lorrera.app.invite.InviteActionDialog;
import com.lorrera.app.invite.InviteActivity;
import com.lorrera.app.invite.SendToInviteActionDialog;
import com.lorrera.app.invite.action.InviteActionHolder;
import com.lorrera.app.mainpage.pages.ContactsImporter;
import com.lorrera.app.mainpage.pages.InvitesFragment;
import com.lorrera.app.media.MediaFile;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.GoogleContactEntry;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.SyncUser;
import com.lorrera.app.models.SyncUser2;
import com.lorrera.app.models.User;
import com.lorrera.app.models.VideoGroup;
import com.lorrera.app.slack.SlackAuthActivity;
import com.lorrera.app.slack.SlackAuthManager;
import com.lorrera.app.slack.models.SlackUser;
import com.lorrera.app.slack.models.SlackUserListMain;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.Analytics;
import com.lorrera.app.utils.CollectionUtils;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.KeyboardUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.SmsUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.events.DismissEvent;
import com.lorrera.app.video.events.HideEvent;
import com.lorrera.app.video.events.ShowEvent;
import com.lorrera.app.video.recipient.EmployeeRecipient;
import com.lorrera.app.video.recipient.RecipientGroup;
import com.lorrera.app.video.recipient.RecipientItem;
import com.lorrera.app.video.recipient.VideoRecipientListAdapter;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Screen built on BaseActivity, which calls getLayoutResource for its layout and onDataReady once
 * it may set itself up.
 */
public class VideoRecipientActivity extends BaseActivity {

  /**
   * Holds the name() of a RecipientSelectionActivity.MessageType constant. onDataReady turns it
   * back with valueOf, so any other string throws there.
   */
  protected static final String EXTRA_MESSAGE_TYPE = "intent_message_type";
  /**
   * An employee id. preselectEmployee selects it only if HelpfulApplication.getEmployee knows the
   * id.
   */
  private static final String EXTRA_PRE_SELECTED = "intent_pre_selected";
  /**
   * Text typed for a text message. startUploads passes it to every upload as the transcript.
   */
  private static final String EXTRA_TEXT = "intent_text";
  /**
   * Only put into the intent when it is not empty, so hasExtra alone tells later code whether a
   * link URL came in. It goes to the uploads, the record text and the sends.
   */
  private static final String EXTRA_LINK_URL = "link_url";
  /**
   * An ArrayList of media ids, read back into mediaIds in onDataReady.
   */
  private static final String EXTRA_MEDIA_ID = "intent_media_id";
  private static final String EXTRA_IS_FORWARD = "is_forward";
  /**
   * Sticker paths. When this list is present and not empty, analytics report hasStickers, and
   * sendToRecipients passes the list to each send.
   */
  private static final String EXTRA_STICKER_PATHS = "sticker_paths";
  /**
   * Built in onDataReady. It owns the selected employee and group id sets, which the send bar, the
   * tokens and the spec builders all read, and which the token listener changes directly.
   */
  VideoRecipientListAdapter recipientAdapter;
  /**
   * Token field that mirrors the selection: syncSelection keeps one token per selected item, and
   * removing a token deselects that item.
   */
  @BindView(R.id.recipient_search_view)
  SendToTextView searchInputView;
  @BindView(R.id.video_recipient_directory_recycler_view)
  RecyclerView recipientRecyclerView;
  /**
   * Shown when nothing matches, the typed text is not an email and no group is selected. Clicking
   * it opens InviteActivity.
   */
  @BindView(R.id.type_valid_email)
  ViewGroup typeValidEmailFooter;
  /**
   * Shown in place of typeValidEmailFooter when the unmatched text is a valid email. Pressing
   * Enter then adds it through addUnknownEmail.
   */
  @BindView(R.id.add_email_footer)
  ViewGroup addEmailFooter;
  /**
   * Bottom bar holding the send button. updateSendBar sizes it to 50dp, or 80dp with a group, and
   * hides it when nothing is selected.
   */
  @BindView(R.id.send_container)
  ViewGroup sendContainer;
  @BindView(R.id.share_button)
  ImageView shareButton;
  @BindView(R.id.saves_button)
  ImageView addToSavesButton;
  @BindView(R.id.send_button)
  TextView sendButton;
  @BindView(R.id.group_title)
  TextView groupTitleTextView;
  @BindView(R.id.recipients_list)
  TextView recipientListTextView;
  /**
   * Created in onResume and released and nulled in onPause, so each resume holds exactly one bus
   * subscriber of its own.
   */
  private Subscription busSubscription;
  /**
   * Emails of people just invited. loadItems removes each one as it finds the matching employee,
   * and any unmatched ones wait for a later emission of the directory or buckets.
   */
  private Set<String> preselectEmails;
  /** Token listener that removes recipients from the underlying list when their tokens are removed. */
  private TokenCompleteTextView.TokenListener<RecipientItem> tokenListener;
  /**
   * File from the intent. An upload uses it for any media id that has no piece file path at its
   * index.
   */
  private MediaFile mediaFile;
  /**
   * Media ids to upload, send or forward. startUploads appends a generated id when none came in,
   * and buildLinkText makes one link per entry.
   */
  private List<String> mediaIds;
  private boolean mediaFromFile;
  /**
   * Created in onDataReady and cleared, not unsubscribed, in onPause. It holds the list loading,
   * the second bus subscriber, the network calls and the contact syncs.
   */
  private CompositeSubscription subscriptions;
  /**
   * Holds the Slack subscriptions made in onStart. onStop clears it, so repeated start cycles do
   * not stack subscribers.
   */
  private final CompositeSubscription startSubscriptions = new CompositeSubscription();
  /**
   * Recreated on every onStart. Used for Google sign-in and to get the account back when auth
   * recovery returns.
   */
  private ContactsImporter contactsImporter;
  /**
   * Request codes told apart in onActivityResult: account picked for the Google import, and return
   * from Google's auth recovery screen.
   */
  private static final int REQUEST_PICK_ACCOUNT = 12;
  private static final int REQUEST_RECOVER_AUTH = 22;
  /**
   * Set in onSendClicked from messageType, and read only by the PrivateSendEvent analytics.
   */
  private MessagingEvent.MediaType mediaType;
  /**
   * Rebuilt by updateRecipientSpec from the current selection. buildSpec leaves it null when
   * nothing is selected.
   */
  private MediaRecipientSpec recipientSpec;
  /**
   * Set when a share choice arrives before the link is ready: dismiss is copy link, show is the
   * share chooser, hide is SMS. The LinkReadyEvent handler runs and clears one of them.
   */
  private boolean pendingDismiss;
  private boolean pendingShow;
  private boolean pendingHide;
  /**
   * Set by LinkReadyEvent. Once true, share choices run at once and startUploads starts nothing
   * further.
   */
  private boolean linkReady;
  private boolean linkPending;
  /**
   * Set when Send is tapped. After that, a LinkFailedEvent or ConnectionToastEvent closes the
   * whole task instead of leaving the user here.
   */
  private boolean sendRequested;
  /**
   * Set just before the share chooser or the SMS app opens. The next onResume sees it in
   * showSharePrompt and asks whether to send to more people.
   */
  private boolean awaitingShareResult = false;
  /**
   * Toggled by the saves button and passed to every startSendMessageWithOptions call.
   */
  private boolean isSaved = false;
  /**
   * Read from the intent in onDataReady. When true, no upload starts and Send goes through
   * forwardMedia.
   */
  private boolean isForward = false;
  /**
   * Request code for InviteActivity. A successful result carries emails to preselect.
   */
  public static final int REQUEST_INVITE = 1;

  /**
   * Parsed from EXTRA_MESSAGE_TYPE in onDataReady. Send logs a warning and sends nothing while it
   * is null.
   */
  protected RecipientSelectionActivity.MessageType messageType;

  /**
   * Entry for a text message: the type is TEXT and no piece paths or stickers are passed, so every
   * media id uploads the given file.
   */
  public static void startWithText(@NonNull Activity activity, @Nullable List<String> mediaIds, @NonNull MediaFile videoFile, String text, String linkUrl) {
    Intent intent = new Intent(activity, VideoRecipientActivity.class);
    intent.putExtra(EXTRA_MEDIA_ID, CollectionUtils.copyList(mediaIds));
    intent.putExtra("video_file_path", videoFile);
    intent.putExtra(EXTRA_TEXT, text);
    intent.putExtra(EXTRA_MESSAGE_TYPE, RecipientSelectionActivity.MessageType.TEXT.name());
    if (StringUtils.isNotEmpty(linkUrl)) {
      intent.putExtra(EXTRA_LINK_URL, linkUrl);
    }
    activity.startActivity(intent);
  }

  /**
   * Entry for forwarding: a single id, the message's own, and VIDEO or IMAGE by message kind. No
   * file is passed, since the forward path never uploads.
   */
  public static void startForward(@NonNull Activity activity, @NonNull Message message) {
    Intent intent = new Intent(activity, VideoRecipientActivity.class);
    intent.putExtra(EXTRA_MEDIA_ID, CollectionUtils.copyList(Arrays.asList(message.getId())));
    intent.putExtra(EXTRA_MESSAGE_TYPE, message.isVideo()
        ? RecipientSelectionActivity.MessageType.VIDEO.name()
        : RecipientSelectionActivity.MessageType.IMAGE.name());
    intent.putExtra(EXTRA_IS_FORWARD, true);
    activity.startActivity(intent);
  }

  /**
   * Full entry for recorded media. Piece paths are matched to media ids by index in startUploads,
   * and stickers and the link URL go along with each send.
   */
  public static void start(@NonNull Activity activity, @Nullable List<String> mediaIds, @Nullable List<String> videoPieceFilePaths, @NonNull MediaFile videoFile, @NonNull RecipientSelectionActivity.MessageType messageType, @Nullable String preSelectedEmployeeId, @Nullable List<String> stickerPaths, @NonNull String linkUrl) {
    Intent intent = new Intent(activity, VideoRecipientActivity.class);
    intent.putExtra(EXTRA_MEDIA_ID, CollectionUtils.copyList(mediaIds));
    intent.putExtra("video_file_path", videoFile);
    intent.putExtra("video_piece_file_paths", CollectionUtils.copyList(videoPieceFilePaths));
    intent.putExtra(EXTRA_MESSAGE_TYPE, messageType.name());
    if (null != preSelectedEmployeeId) {
      intent.putExtra(EXTRA_PRE_SELECTED, preSelectedEmployeeId);
    }
    if (StringUtils.isNotEmpty(linkUrl)) {
      intent.putExtra(EXTRA_LINK_URL, linkUrl);
    }
    intent.putStringArrayListExtra(EXTRA_STICKER_PATHS, CollectionUtils.copyList(stickerPaths));
    activity.startActivity(intent);
  }

  /**
   * preselectEmails is made here, so it exists before onActivityResult adds invited emails to it.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    preselectEmails = new HashSet<>();
    if (null != getIntent().getDataString()) {
      Logger.info(getIntent().getDataString());
    }
    if (isForward) {
      shareButton.setVisibility(View.GONE);
      addToSavesButton.setVisibility(View.GONE);
    }
  }

  /**
   * The bus subscriber is dropped on pause, and onResume makes a new one.
   */
  @Override
  protected void onPause() {
    super.onPause();
    busSubscription.unsubscribe();
    busSubscription = null;

    // clear() rather than unsubscribe() keeps the composite usable, so onResume can
    // add new subscriptions after a pause.
    subscriptions.clear();
  }

  /**
   * onStart adds fresh Slack subscribers each time, so clearing here keeps only one set alive.
   */
  @Override
  protected void onStop() {
    super.onStop();
    startSubscriptions.clear();
  }

  /**
   * The toolbar back button is bound here too, so it acts exactly like the system back key.
   */
  @Override
  @OnClick(R.id.recipient_toolbar_back_button)
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Loads the directory through SimpleCache. cache() shares one load among subscribers, and the
   * work runs on the network scheduler with results delivered on the main thread.
   */
  protected Observable<Directory> observeDirectory() {
    Observable<Directory> observable
        = RemoteRepository.loadDirectory(getApplicationContext());
    Observable<Directory> cached = SimpleCache.createCachingObservable(
        SimpleCache.getBaseDir(getApplicationContext()),
        Directory.class,
        observable,
        false)
        .cache()
        .subscribeOn(RemoteRepository.networkScheduler)
        .observeOn(AndroidSchedulers.mainThread());

    // On any error the in-memory copy is returned, or else an empty Directory. loadItems'
    // combineLatest still gets a value, so the bucket list shows even when the directory fails.
    return cached.onErrorReturn(new Func1<Throwable, Directory>() {
      @Override
      public Directory call(Throwable throwable) {
        Directory memory = SimpleCache.getFromMemCache(Directory.class);
        if (null != memory) {
          return memory;
        }
        return new Directory();
      }
    });
  }

  /**
   * Bucket list from the local table. Each emission re-runs the combine in loadItems.
   */
  protected Observable<List<Bucket>> observeBuckets() {
    return BucketTable.getInstance(this).observeBuckets();
  }

  /**
   * Opens the share sheet. Each choice is posted as its event, which runs at once when the link is
   * ready and otherwise after the upload: share chooser (ShowEvent), copy link (DismissEvent) or
   * SMS (HideEvent).
   */
  @OnClick(R.id.share_button)
  void onClickShare() {
    // The bus subscriber only logs this event; the action depends on the dialog choice below.
    EventBus.getInstance().post(new ShareSheetEvent());
    new AlertDialog.Builder(this)
        .setItems(new CharSequence[]{
                getString(R.string.share_sheet_share),
                getString(R.string.share_sheet_copy_link),
                getString(R.string.share_sheet_sms)},
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the order of the three items: 0 shares through the chooser, 1
                // copies the link, and any other index sends by SMS.
                if (which == 0) {
                  EventBus.getInstance().post(new ShowEvent());
                } else if (which == 1) {
                  EventBus.getInstance().post(new DismissEvent());
                } else {
                  EventBus.getInstance().post(new HideEvent());
                }
              }
            })
        .show();
  }

  /**
   * Opens the member list of one selected group. With several selected, the set's iteration order
   * decides which one.
   */
  @OnClick(R.id.group_list_wrapper)
  void pressedFullMemberList() {
    if (recipientAdapter.getSelectedGroupIds().size() > 0) {
      GroupMembersActivity.start(this, recipientAdapter.getSelectedGroupIds().iterator().next());
    }
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.video_recipient_list_layout;
  }

  /**
   * Order matters here: the adapter must exist before preselectEmployee selects into it, and
   * mediaIds must be read before startUploads walks it.
   */
  @Override
  protected void onDataReady() {
    super.onDataReady();

    if (getIntent().hasExtra(EXTRA_MESSAGE_TYPE)) {
      messageType = RecipientSelectionActivity.MessageType.valueOf(getIntent().getStringExtra(EXTRA_MESSAGE_TYPE));
    }
    isForward = getIntent().getBooleanExtra(EXTRA_IS_FORWARD, false);

    // The adapter is new on every call, so any selection made before this point is lost.
    recipientAdapter = new VideoRecipientListAdapter(this);
    // Someone not in the list can be invited; the invited people come back preselected
    // (REQUEST_INVITE in onActivityResult).
    typeValidEmailFooter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InviteActivity.start(REQUEST_INVITE, VideoRecipientActivity.this);
      }
    });
    // Looked up through getRecyclerViewId rather than the bound field. Both name the same id here.
    RecyclerView recyclerView = (RecyclerView) findViewById(getRecyclerViewId());
    recyclerView.setAdapter(recipientAdapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    // valueOf is called without a hasExtra check on this second read, so the intent must carry a
    // message type.
    mediaIds = getIntent().getStringArrayListExtra(EXTRA_MEDIA_ID);
    messageType = RecipientSelectionActivity.MessageType.valueOf(getIntent().getStringExtra(VideoRecipientActivity.EXTRA_MESSAGE_TYPE));

    // A new composite for everything this screen starts from here on.
    subscriptions = new CompositeSubscription();
    // A forward sends an existing id through forwardMedia, so the file, preselection and upload
    // steps are all skipped.
    if (!isForward) {
      readMediaFromIntent();
      preselectEmployee();
      startUploads();
    }
  }

  /**
   * Does nothing unless the extra is present and the employee is known locally. On a match the
   * token and send bar are brought up at once, without waiting for the list to load.
   */
  private void preselectEmployee() {
    if (getIntent().hasExtra(EXTRA_PRE_SELECTED)) {
      String employeeId = getIntent().getStringExtra(EXTRA_PRE_SELECTED);
      Employee employee = HelpfulApplication.getEmployee(employeeId);
      if (null != employee) {
        recipientAdapter.selectEmployeeId(employee.getId());
        syncSelection();
        updateSendBar();
      }
    }
  }

  /**
   * Commas become spaces so token separators do not reach the filter. For example, "Ann,Bo"
   * filters as "Ann Bo".
   */
  @OnTextChanged(value = R.id.recipient_search_view, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
  void afterSearchChanged(Editable editable) {
    recipientAdapter.setFilterText(editable.toString().replace(",", " ").trim());
  }

  /**
   * Either a footer or the list is shown, never both. The footer is chosen only when the filtered
   * list is empty, the text is non-empty and no group is selected. For example, "bob" with no
   * match shows typeValidEmailFooter, while a valid email shows addEmailFooter.
   */
  private void updateFooterVisibility() {
    // Commas are dropped entirely here, unlike afterSearchChanged, which turns them into spaces,
    // so the email check sees the bare text.
    String emailText = searchInputView.getText().toString().replace(",", "").trim();
    boolean searchInputEmpty = emailText.length() > 0;
    if (recipientAdapter.getItemCount() == 0 && searchInputEmpty && recipientAdapter.getSelectedGroupIds().size() == 0) {
      if (StringUtils.isEmail(emailText)) {
        typeValidEmailFooter.setVisibility(View.GONE);
        addEmailFooter.setVisibility(View.VISIBLE);
      } else {
        typeValidEmailFooter.setVisibility(View.VISIBLE);
        addEmailFooter.setVisibility(View.GONE);
      }
      recipientRecyclerView.setVisibility(View.GONE);
    } else {
      recipientRecyclerView.setVisibility(View.VISIBLE);
      typeValidEmailFooter.setVisibility(View.GONE);
      addEmailFooter.setVisibility(View.GONE);
    }
  }

  /**
   * Loads the directory and buckets into the recipient list, then selects any pending
   * preselected emails.
   */
  protected void loadItems() {
    // Only a log tag; the method loads items and does not create them.
    Logger.infoObject(this, "createUnfilteredItems");

    // combineLatest emits on every new value from either source, after each has emitted once.
    // Every bucket change or directory reload therefore rebuilds the list and retries the pending
    // preselection.
    Observable<Pair<List<Employee>, List<Bucket>>> allEmployees
        = Observable.combineLatest(
        observeDirectory(),
        observeBuckets(),
        new Func2<Directory, List<Bucket>, Pair<List<Employee>, List<Bucket>>>() {
          @Override
          public Pair<List<Employee>, List<Bucket>> call(
              Directory directory,
              List<Bucket> buckets) {
            // Employees are normalized by the adapter before it receives them, paired with the raw
            // bucket list.
            return Pair.create(
                VideoRecipientListAdapter.normalizeEmployees(
                    VideoRecipientActivity.this,
                    directory.getEmployeeList()),
                buckets);
          }
        }
    );

    allEmployees = allEmployees
        .subscribeOn(RemoteRepository.networkScheduler)
        .observeOn(AndroidSchedulers.mainThread());

    subscriptions.add(allEmployees
        .subscribe(
            new LoggingSubscriber<Pair<List<Employee>, List<Bucket>>>(this, "Unfiltered items") {
              @Override
              public void onNext(Pair<List<Employee>, List<Bucket>> combinedItems) {
                super.onNext(combinedItems);
                recipientAdapter.setRecipients(combinedItems.first, combinedItems.second);
                Logger.infoObject(VideoRecipientActivity.this, "Emails to preselect: {}", preselectEmails);

                // Each matched email is removed, so it is selected only once across emissions.
                // With invited emails {a, b} and only a in the directory, a is selected now and b
                // waits.
                if (!CollectionUtils.isEmpty(preselectEmails)) {
                  List<String> selectEmployees = new ArrayList<>(preselectEmails.size());
                  for (Employee employee : combinedItems.first) {
                    if (preselectEmails.contains(employee.getEmail())) {
                      selectEmployees.add(employee.getId());
                      preselectEmails.remove(employee.getEmail());
                    }
                  }
                  Logger.infoObject(VideoRecipientActivity.this, "Selecting Employees: {}", selectEmployees);
                  if (!CollectionUtils.isEmpty(selectEmployees)) {
                    // Only the matched ids are passed. The tokens and send bar are then refreshed
                    // to match.
                    recipientAdapter.setSelectedEmployeeIds(selectEmployees);
                    syncSelection();
                    updateSendBar();
                  }

                }
              }
            }
        ));
  }

  /**
   * Hook for the list view id. onDataReady looks up the RecyclerView through it.
   */
  protected int getRecyclerViewId() {
    return R.id.video_recipient_directory_recycler_view;
  }

  /**
   * Closes the screen when the intent has no media file. The file is cast from a Serializable
   * extra.
   */
  private void readMediaFromIntent() {
    // Read the media file passed in the intent, or close when there is none
    Intent intent = getIntent();
    if (intent.hasExtra("video_file_path")) {
      mediaFile = (MediaFile) intent.getSerializableExtra("video_file_path");
      mediaFromFile = false;
    } else {
      finish();
    }
  }

  /**
   * Rebuilds the send bar from the adapter's selected sets: button opacity, label, bar height,
   * title, summary list, and the slide in or out.
   */
  private void updateSendBar() {
    Logger.info("Update Snackbar: selectedEmployees count: {}", recipientAdapter.getSelectedEmployeeIds().size());
    Logger.info("Update Snackbar: selected group count: {}", recipientAdapter.getSelectedGroupIds().size());
    int contactsCount = recipientAdapter.getSelectedEmployeeIds().size();
    int groupsCount = recipientAdapter.getSelectedGroupIds().size();
    boolean shouldAnimate = contactsCount > 0 || groupsCount > 0;

    // A dimmed button still accepts taps; onSendClicked ignores them while nothing is selected.
    if (recipientAdapter.getSelectedEmployeeIds().isEmpty() && recipientAdapter.getSelectedGroupIds().isEmpty()) {
      sendButton.setAlpha(0.3f);
    } else {
      sendButton.setAlpha(1.0f);
    }

    String sendButtonText = "Send";

    // One person gives "Send". Any group, or two or more people, gives "Send to Group".
    if (groupsCount > 0 || contactsCount > 1) {
      sendButtonText += " to Group";
    }

    sendButton.setText(sendButtonText);

    int sendBarHeight = DisplayUtils.dpToPx(this, 50);
    RecipientGroup selectedGroup = null;
    // The first selected group in adapter order supplies the title and member summary, and makes
    // the bar 80dp tall.
    if (groupsCount > 0) {
      for (RecipientItem item :
          recipientAdapter.getAllItems()) {
        if (item.isSelected() && item instanceof RecipientGroup) {
          selectedGroup = (RecipientGroup) item;
          sendBarHeight = DisplayUtils.dpToPx(this, 80);
          break;
        }
      }
    }

    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sendContainer.getLayoutParams();
    params.height = sendBarHeight;
    sendContainer.setLayoutParams(params);


    List<Employee> selectedEmployees = new ArrayList<>();
    // Without a group, the summary lists the selected employees in adapter order; with one, it
    // lists that group's members.
    if (selectedGroup == null) {

      for (RecipientItem recipientItem : recipientAdapter.getAllItems()) {
        if (recipientItem instanceof EmployeeRecipient) {
          if (recipientAdapter.getSelectedEmployeeIds().contains(recipientItem.getId())) {
            selectedEmployees.add(((EmployeeRecipient) recipientItem).getEmployee());
          }
        }
      }
    } else {
      selectedEmployees = selectedGroup.getEmployees();
    }
    String listString = "";
    // At most two names, first name or else email, then "+N" for the rest. For example, Ann, Bo,
    // Cy and Di give "Ann, Bo, +2", and Ann and Bo give "Ann, Bo".
    for (int j = 0; j < Math.min(2, selectedEmployees.size()); j++) {
      Employee recipientItem = selectedEmployees.get(j);
      listString += StringUtils.isNotEmpty(recipientItem.getFirstname()) ? recipientItem.getFirstname() : recipientItem.getEmail();
      if (j < Math.min(2, selectedEmployees.size()) - 1 || selectedEmployees.size() > 2) listString += ", ";
    }
    if (selectedEmployees.size() > 2) {
      listString += "+";
      listString += selectedEmployees.size() - 2;
    }
    // With no group the names go in the title and the second line is hidden. With a group, the
    // group name is the title and the names appear below it.
    if (selectedGroup == null) {
      recipientListTextView.setVisibility(View.GONE);
      groupTitleTextView.setText(listString);
    } else {
      groupTitleTextView.setText(selectedGroup.getDisplayName());
      recipientListTextView.setVisibility(View.VISIBLE);
      recipientListTextView.setText(listString);
    }

    // Hiding slides the button down by its own height over 200ms, then sets the container GONE
    // when the animation ends. It runs only while the button is on screen.
    if (!shouldAnimate) {
      if (sendButton.isShown()) {
        sendButton.animate()
            .translationY(sendButton.getHeight())
            .setDuration(200)
            .setListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animator) {
              }

              @Override
              public void onAnimationEnd(Animator animator) {
                sendContainer.setVisibility(View.GONE);
              }

              @Override
              public void onAnimationCancel(Animator animator) {
              }

              @Override
              public void onAnimationRepeat(Animator animator) {
              }
            })
            .start();
      }
    } else {
      // Showing starts the button one height below, makes the container visible and slides the
      // button up to 0 over 200ms.
      if (!sendButton.isShown()) {
        sendButton.setTranslationY(sendButton.getHeight());
        sendContainer.setVisibility(View.VISIBLE);
        ObjectAnimator buttonInAnimator = ObjectAnimator.ofFloat(sendButton, "translationY", sendButton.getHeight(), 0);
        buttonInAnimator.setDuration(200);
        buttonInAnimator.start();
      }
    }
  }

  /**
   * Makes the field's tokens equal the current selection. If any group is selected, only groups
   * count, so selected employees lose their tokens. For example, selected {A, B} with tokens {B,
   * C} removes C and adds A.
   */
  private void syncSelection() {
    final List<RecipientItem> allItems = recipientAdapter.getAllItems();
    List<RecipientItem> selectedItems = new ArrayList<>();
    if (recipientAdapter.getSelectedGroupIds().size() > 0) {
      for (int i = 0; i < allItems.size(); i++) {
        RecipientItem recipientItem = allItems.get(i);
        String groupId = recipientItem.getId();
        if (recipientAdapter.getSelectedGroupIds().contains(groupId)) {
          selectedItems.add(recipientItem);
        }
      }
    } else {
      for (int i = 0; i < allItems.size(); i++) {
        RecipientItem recipientItem = allItems.get(i);
        String objectId = recipientItem.getId();
        if (recipientAdapter.getSelectedEmployeeIds().contains(objectId)) {
          selectedItems.add(recipientItem);
        }
      }
    }

    // Ids that should end up as tokens.
    Set<String> backUpSelectedIds = new HashSet<>();

    for (int i = 0; i < selectedItems.size(); i++) {
      backUpSelectedIds.add(selectedItems.get(i).getId());
    }
    // Removals are gathered first and applied after both passes, so getObjects is not changed
    // while it is being indexed.
    List<RecipientItem> itemsToRemove = new ArrayList<>();
    for (int i = 0; i < searchInputView.getObjects().size(); i++) {
      RecipientItem item = (RecipientItem) searchInputView.getObjects().get(i);
      if (!backUpSelectedIds.contains(item.getId())) {
        itemsToRemove.add(item);
      }
    }
    // Drops from selectedItems each item that already has a token, so only missing ones are added
    // and no token appears twice.
    for (int i = 0; i < searchInputView.getObjects().size(); i++) {
      RecipientItem item = (RecipientItem) searchInputView.getObjects().get(i);
      if (backUpSelectedIds.contains(item.getId())) {
        for (int ii = 0; ii < selectedItems.size(); ii++) {
          if (selectedItems.get(ii).getId().equals(item.getId())) {
            selectedItems.remove(ii);
            break;
          }
        }
      }
    }

    for (RecipientItem item :
        itemsToRemove) {
      searchInputView.removeObject(item);
    }
    for (RecipientItem item :
        selectedItems) {
      searchInputView.addObject(item);
    }
  }

  /**
   * Both hooks resync the whole selection, so the id collections passed in are not read.
   */
  protected void onRecipientsAdded(Collection<String> addedIds) {
    syncSelection();
    updateSendBar();
  }

  protected void onRecipientsRemoved(Collection<String> removedIds) {
    syncSelection();
    updateSendBar();
  }

  /**
   * Runs on every start. It uploads any queued contacts and subscribes to Slack's token and
   * user-list streams, and onStop clears those subscriptions.
   */
  @Override
  protected void onStart() {
    super.onStart();

    contactsImporter = new ContactsImporter();

    syncContactSources();
    // Each new Slack token fetches the user list without the explicit flag, so a signed-out state
    // does not reopen the auth screen.
    startSubscriptions.add(SlackAuthManager.getInstance()
        .getTokenSubject()
        .subscribe(new LoggingSubscriber<Void>("getSlackOAuthTokenSerializedSubject") {
          @Override
          public void onNext(Void aVoid) {
            super.onNext(aVoid);
            fetchSlackContacts(false);
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            ToastModel.newBuilder()
                .text("An error occurred while getting your slack contacts. Please try again later.")
                .duration(0)
                .build()
                .show(VideoRecipientActivity.this);
          }
        })
    );

    final ContactSyncRepository contactRepository = ContactSyncRepository.getInstance(this);

    // Turns a Slack user list into a SLACK import source. Guests and deleted users are skipped,
    // and each remaining user can give two contacts, one by email and one by phone, whenever
    // buildSyncContact returns one.
    startSubscriptions.add(SlackAuthManager.getInstance().observeUserList()
        .map(new Func1<SlackUserListMain, SyncUser2>() {
          @Override
          public SyncUser2 call(SlackUserListMain data) {
            MixpanelManager.getInstance(VideoRecipientActivity.this).logEvent(new GrowEvent(GrowEvent.GrowAction.CONNECT_CONTACTS, GrowEvent.GrowSource.SLACK));
            SyncUser2 importSource = new SyncUser2();
            importSource.setSource("SLACK");
            List<OutboxMessage> users = new ArrayList<>();
            for (int i = 0; i < data.getUsers().size(); i++) {
              SlackUser slackUser = data.getUsers().get(i);
              if (!slackUser.isGuest() && !slackUser.isDeleted()) {
                String firstname = slackUser.getProfile().getFirstName();
                String lastname = slackUser.getProfile().getLastName();

                //build sync contact uses email
                OutboxMessage contactByEmail = InvitesFragment.buildSyncContact("SLACK", firstname, lastname, slackUser.getProfile().getEmail());
                if (null != contactByEmail) {
                  // Each Slack contact keeps the Slack username and profile image alongside its
                  // email or phone.
                  contactByEmail = contactByEmail.toBuilder().setSlack(slackUser.getSlackUsername()).setLargePictureUrl(slackUser.getProfile().getImage()).build();
                  users.add(contactByEmail);
                }

                OutboxMessage contactByPhone = InvitesFragment.buildSyncContact("SLACK", firstname, lastname, slackUser.getProfile().phone());
                if (null != contactByPhone) {
                  contactByPhone = contactByPhone.toBuilder().setSlack(slackUser.getSlackUsername()).setLargePictureUrl(slackUser.getProfile().getImage()).build();
                  users.add(contactByPhone);
                }
              }
            }
            importSource.setContacts(users);
            return importSource;
          }
        })
        .doOnNext(new Action1<SyncUser2>() {
          @Override
          public void call(SyncUser2 syncUser2) {
            // Saves the contacts, then syncContactSources uploads whichever are still queued.
            contactRepository.saveContacts(syncUser2.getContacts());
            syncContactSources();
          }
        })
        .subscribe(new LoggingSubscriber<SyncUser2>("getSlackUserListObservable") {
          @Override
          public void onNext(SyncUser2 syncUser2) {
            super.onNext(syncUser2);
            // Removes the overlay that fetchSlackContacts showed, on success and on error alike.
            endContactLoad();
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            endContactLoad();
          }
        }));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Enter tries to add the typed text as a new email contact, and the key is consumed only for
    // Enter key-down.
    searchInputView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
            (keyCode == KeyEvent.KEYCODE_ENTER)) {
          addUnknownEmail();
          handled = true;
        }
        return handled;
      }
    });

    // First bus subscriber: selection changes, list updates and invite-method choices. The second
    // subscriber below handles links, sharing and sends, and both see every event.
    busSubscription = EventBus.getInstance().getObservable()
        .subscribe(new LoggingSubscriber<BaseEvent>(this, "EventBus") {
          @Override
          public void onNext(BaseEvent event) {
            super.onNext(event);
            if (event instanceof ShareSheetEvent) {
              Logger.info("Opening share sheet");
            } else if (event instanceof RecipientSelectedEvent) {
              // Drops the half-typed trailing token before the adapter applies the selection. Both
              // hooks below run syncSelection and updateSendBar, so the tokens and bar match the
              // new state.
              searchInputView.deleteTrailingToken();
              VideoRecipientActivity.this.recipientAdapter.onRecipientSelected((RecipientSelectedEvent) event);
              VideoRecipientActivity.this.onRecipientsRemoved(VideoRecipientActivity.this.recipientAdapter.getSelectedGroupIds());
              VideoRecipientActivity.this.onRecipientsAdded(VideoRecipientActivity.this.recipientAdapter.getSelectedEmployeeIds());
              VideoRecipientActivity.this.recipientAdapter.notifyDataSetChanged();
            } else if (event instanceof RecipientsUpdatedEvent) {
              VideoRecipientActivity.this.updateFooterVisibility();
            } else if (event instanceof InviteActionHolder) {
              InviteActionDialog.InviteMethod inviteMethod = ((InviteActionHolder) event).getAction();
              switch (inviteMethod) {
                case GOOGLE:
                  startGoogleSignIn();
                  break;
                case PHONE:
                  startPhoneImport();
                  break;
                case SLACK:
                  startSlackImport();
                  break;
                default:
                  break;
              }
            }
          }
        });

    // No collapsing and no duplicate tokens, so one token per selected item stays visible.
    searchInputView.allowCollapse(false);
    searchInputView.allowDuplicates(false);

    // Listen for token removal
    tokenListener = new TokenCompleteTextView.TokenListener<RecipientItem>() {

      @Override
      public void onTokenAdded(RecipientItem recipientItem) {
        addItem(recipientItem);
      }

      @Override
      public void onTokenRemoved(RecipientItem recipientItem) {
        removeItem(recipientItem);
      }

      // Adding does nothing; selections come in through the adapter and syncSelection puts the
      // tokens in.
      public void addItem(RecipientItem item) {

      }

      // Group ids are checked first. The id is removed from the adapter's own set, then the rows
      // and send bar are redrawn. A token whose id is in neither set is ignored.
      public void removeItem(RecipientItem item) {
        if (recipientAdapter.getSelectedGroupIds().contains(item.getId())) {
          recipientAdapter.getSelectedGroupIds().remove(item.getId());
          recipientAdapter.refreshItems();
          recipientAdapter.notifyDataSetChanged();
          updateSendBar();
        } else if (recipientAdapter.getSelectedEmployeeIds().contains(item.getId())) {
          recipientAdapter.getSelectedEmployeeIds().remove(item.getId());
          recipientAdapter.refreshItems();
          recipientAdapter.notifyDataSetChanged();
          updateSendBar();
        }
      }
    };

    searchInputView.setTokenListener(tokenListener);

    // Runs again on each resume, because onPause cleared the earlier list subscription.
    loadItems();
    // Put up only when the user returns from the share chooser or the SMS app.
    showSharePrompt();
    Logger.info("VideoRecipientActivity ONRESUME");
    subscriptions.add(
        EventBus.getInstance().getObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new LoggingSubscriber<BaseEvent>(this, "EventBus") {
              @Override
              public void onNext(BaseEvent event) {
                super.onNext(event);

                // A ready link replays the action that was deferred while the upload ran. Only one
                // action runs, checked in the order copy (dismiss), SMS (hide), share sheet
                // (show). The flag of the action that runs is cleared, so a later report of the
                // ready link does not run it again.
                if (event instanceof LinkReadyEvent) {
                  linkReady = true;
                  linkPending = false;
                  if (pendingDismiss) {
                    pendingDismiss = false;
                    hideLoadingOverlay();
                    EventBus.getInstance().post(new DismissEvent());
                  } else if (pendingHide) {
                    pendingHide = false;
                    hideLoadingOverlay();
                    EventBus.getInstance().post(new HideEvent());
                  } else if (pendingShow) {
                    pendingShow = false;
                    hideLoadingOverlay();
                    EventBus.getInstance().post(new ShowEvent());
                  }
                } else if (event instanceof LinkFailedEvent) {
                  hideLoadingOverlay();
                  if (sendRequested) {
                    finishAffinity();
                  } else if (pendingDismiss || pendingShow || pendingHide) {
                    ToastModel.newBuilder()
                        .text("Failed to grab link")
                        .build()
                        .show(getApplicationContext());
                  }
                } else {
                  // Analytics use the first media id, or an empty string when there is none.
                  String mediaId = "";
                  if (mediaIds.size() > 0) {
                    mediaId = mediaIds.get(0);
                  }
                  boolean hasStickers = false;
                  if (getIntent().hasExtra(EXTRA_STICKER_PATHS) && getIntent().getStringArrayListExtra(EXTRA_STICKER_PATHS).size() > 0) {
                    hasStickers = true;
                  }
                  // Each share choice either runs now when the link is ready, or shows the
                  // overlay, asks for the upload and sets its pending flag. The two analytics
                  // flags are false for the chooser, the first is true for copy and the second is
                  // true for SMS.
                  if (event instanceof ShowEvent) {
                    if (linkReady) {
                      shareLink();
                      Analytics.sendMedia(
                          VideoRecipientActivity.this,
                          mediaId,
                          RecipientSelectionActivity.mediaTypeOf(messageType),
                          MessagingEvent.MessageContext.SHARE_SHEET,
                          MediaRecipientSpec.UNSPECIFIED,
                          Collections.<String>emptyList(),
                          false,
                          false,
                          hasStickers);
                    } else {
                      showLoadingOverlay();
                      startUploads();
                      pendingShow = true;
                    }
                  } else if (event instanceof DismissEvent) {
                    if (linkReady) {
                      copyLink();
                      Analytics.sendMedia(
                          VideoRecipientActivity.this,
                          mediaId,
                          RecipientSelectionActivity.mediaTypeOf(messageType),
                          MessagingEvent.MessageContext.SHARE_SHEET,
                          MediaRecipientSpec.UNSPECIFIED,
                          Collections.<String>emptyList(),
                          true,
                          false,
                          hasStickers);
                    } else {
                      showLoadingOverlay();
                      startUploads();
                      pendingDismiss = true;
                    }
                  } else if (event instanceof HideEvent) {
                    if (linkReady) {
                      shareViaSms();
                      Analytics.sendMedia(
                          VideoRecipientActivity.this,
                          mediaId,
                          RecipientSelectionActivity.mediaTypeOf(messageType),
                          MessagingEvent.MessageContext.SHARE_SHEET,
                          MediaRecipientSpec.UNSPECIFIED,
                          Collections.<String>emptyList(),
                          false,
                          true,
                          hasStickers);
                    } else {
                      showLoadingOverlay();
                      startUploads();
                      pendingHide = true;
                    }
                  } else if (event instanceof PrivateSendEvent) {
                    if (recipientSpec != MediaRecipientSpec.UNSPECIFIED) {
                      Analytics.sendMedia(
                          VideoRecipientActivity.this,
                          mediaId,
                          mediaType,
                          MessagingEvent.MessageContext.PRIVATE_MESSAGE,
                          recipientSpec,
                          recipientSpec.getGroupIds(),
                          false,
                          false,
                          hasStickers);
                    }
                    VideoRecipientActivity.this.finishAffinity();
                  } else if (event instanceof ConnectionToastEvent) {
                    if (sendRequested) {
                      VideoRecipientActivity.this.finishAffinity();
                    }
                  }
                }
              }
            })
    );

  }

  /**
   * Adds a typed valid email as a contact with source UNKNOWN. Other text is ignored, without any
   * message.
   */
  private void addUnknownEmail() {
    String emailText = searchInputView.getText().toString().replace(",", "").trim();
    if (StringUtils.isEmail(emailText)) {
      showLoadingOverlay();
      SyncUser user = new SyncUser();
      user.setSource("UNKNOWN");
      User userContact = new User();
      userContact.setEmail(emailText);
      user.setContacts(Arrays.asList(userContact));
      // The sync runs on the network scheduler and delivers on the main thread, where the adapter
      // and tokens are changed.
      subscriptions.add(ApiClients.getInstance().syncContacts(Arrays.asList(user))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(RemoteRepository.networkScheduler)
          .subscribe(new Subscriber<List<Employee>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
              hideLoadingOverlay();
              new AlertDialog.Builder(VideoRecipientActivity.this)
                  .setMessage("There was an error adding your contact.")
                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                  })
                  .show();
            }

            @Override
            public void onNext(List<Employee> employees) {
              hideLoadingOverlay();
              // Removes the typed text token before the new contact's token goes in. Only the
              // first returned employee is added, and only when addEmployee returns an item for
              // it.
              searchInputView.deleteTrailingToken();
              if (employees.size() > 0) {
                RecipientItem recipientItem = recipientAdapter.addEmployee(employees.get(0));
                if (null != recipientItem) {
                  searchInputView.addObject(recipientItem);
                }
              }

              updateSendBar();
            }
          }));
    }
  }

  /**
   * Starts uploads only while no link is ready. Each media id gets a file by index from the piece
   * paths, or else mediaFile. For example, ids [a, b, c] with paths [p0, p1] upload p0, p1 and
   * mediaFile.
   */
  private void startUploads() {
    if (!linkPending && !linkReady) {
      if (mediaIds != null && mediaIds.size() > 0) {
        Intent intent = getIntent();
        List<String> filesPaths = new ArrayList<>();
        if (intent.hasExtra("video_piece_file_paths")) {
          filesPaths = intent.getStringArrayListExtra("video_piece_file_paths");
        }
        String textMessage = null;
        if (getIntent().hasExtra(EXTRA_LINK_URL)) {
          textMessage = getIntent().getStringExtra(EXTRA_LINK_URL);
        }
        // The text typed for a text message goes along as the message's transcript.
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        VideoRepository repository = VideoRepository.getInstance(this);
        for (int i = 0; i < mediaIds.size(); i++) {
          String mediaId = mediaIds.get(i);
          MediaFile mediaFile = filesPaths.size() > i ? MediaFile.create(filesPaths.get(i)) : this.mediaFile;
          // Stores the link URL, which may be null, as the record text of each media id before its
          // upload starts.
          repository.updateRecordText(mediaId, textMessage);
          MediaService.startUploadWithTranscript(
              this,
              mediaId,
              null,
              mediaFile,
              text,
              textMessage,
              null);
        }
      } else {
        // When no ids came in, one fresh random id is made and appended to mediaIds. buildLinkText
        // and the sends then have an id to point at. The link URL, if any, goes along as the
        // link, and the text typed for a text message as the transcript.
        String textMessage = null;
        if (getIntent().hasExtra(EXTRA_LINK_URL)) {
          textMessage = getIntent().getStringExtra(EXTRA_LINK_URL);
        }
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        // Both branches make one fresh id and upload mediaFile under it. They differ only in the
        // link argument: an empty link URL is passed as null.
        if (StringUtils.isNotEmpty(textMessage)) {
          String mediaId = UUID.randomUUID().toString();
          MediaService.startUploadWithTranscript(
              this,
              mediaId,
              null,
              mediaFile,
              text,
              textMessage,
              null);
          // The id is appended to mediaIds, so links and sends can then point at it.
          mediaIds.add(mediaId);
        } else {
          String mediaId = UUID.randomUUID().toString();
          MediaService.startUploadWithTranscript(
              this,
              mediaId,
              null,
              mediaFile,
              text,
              null,
              null);
          mediaIds.add(mediaId);
        }
      }
    }
  }

  /**
   * One link per media id, joined by single spaces, each a fixed prefix followed by the id. Two
   * ids x and y give the prefix plus x, a space, then the prefix plus y. An empty list gives an
   * empty string.
   */
  @NonNull
  private String buildLinkText() {
    String linkString = "";
    for (int i = 0; i < mediaIds.size(); i++) {
      linkString = linkString + "https://go.sample.example/".concat(mediaIds.get(i));
      if (i < mediaIds.size() - 1) {
        linkString = linkString + " ";
      }
    }
    return linkString;
  }

  /**
   * Shown at most once per share, because the flag is cleared first. "No" posts DoneEvent and
   * closes the task; "Yes" only closes the dialog so more recipients can be picked.
   */
  private void showSharePrompt() {
    if (awaitingShareResult) {
      awaitingShareResult = false;
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoRecipientActivity.this);
      alertDialogBuilder.setMessage("Do you want to send this update to more people?");

      alertDialogBuilder.setNegativeButton("No, I'm done",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
              EventBus.getInstance().post(new DoneEvent());
              finishAffinity();
            }
          });

      alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });
      AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.show();

    }
  }

  /**
   * Puts all the media links on the clipboard as plain text, then confirms with a toast.
   */
  private void copyLink() {
    String linkString = buildLinkText();
    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("App Link", linkString);
    cm.setPrimaryClip(clip);
    ToastModel.newBuilder()
        .emoji("\ud83d\udd17")
        .text(getString(R.string.toast_copy_link))
        .build()
        .show(this);
  }

  private void shareLink() {
    final String linkString = buildLinkText();
    // The flag is set before the chooser opens, so the return to onResume brings up the follow-up
    // prompt.
    awaitingShareResult = true;

    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_TEXT, linkString);
    shareIntent.setType("text/plain");
    startActivity(Intent.createChooser(shareIntent, "Share Message"));
  }

  private void shareViaSms() {
    final String shareMessageString = buildLinkText();
    awaitingShareResult = true;

    Logger.info("Recipient startTextShare");
    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
    // An "sms:" URI with no number opens the messaging app with only the body filled in.
    smsIntent.setData(Uri.parse("sms:"));    //this create the linking to the SMS intent
    smsIntent.putExtra("sms_body", shareMessageString);
    startActivity(smsIntent);
  }

  @OnClick(R.id.recipient_toolbar_add_user)
  void clickedAdd() {
    // The keyboard is hidden whenever the dialog closes, however it closes.
    SendToInviteActionDialog actionDialog = new SendToInviteActionDialog(this);

    actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        KeyboardUtils.hideKeyboard(VideoRecipientActivity.this);
      }
    });
    actionDialog.show();
  }

  /**
   * Routes results by request code. Invited emails go into preselectEmails, and the list loading
   * started in onResume selects them. An account pick or auth recovery starts the Google import.
   * The Slack auth screen returns a temporary token or, on cancel, removes the overlay.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.infoObject(this, "onActivityResult: request: {} result: {}", requestCode, resultCode);
    if (requestCode == REQUEST_INVITE && resultCode == Activity.RESULT_OK) {
      // The extra may be absent, in which case nothing is added.
      ArrayList<String> emails = data.getStringArrayListExtra("PRE_SELECTED_USERS");

      Logger.infoObject(this, "onActivityResult: for invite with users to preselect: " + !CollectionUtils.isEmpty(emails));
      if (null != emails) {
        preselectEmails.addAll(emails);
      }
    } else if (requestCode == REQUEST_PICK_ACCOUNT) {
      contactsImporter.handleSignInResult(this, data, new ContactsImporter.AccountCallback() {
        @Override
        public void onAccountReceived(@NonNull Account account) {
          loadGoogleContacts(account);
        }
      });
    } else if (requestCode == REQUEST_RECOVER_AUTH) {
      Logger.info("Reauthorize!");
      // The account comes from the importer, since the recovery result does not carry one.
      Account account = contactsImporter.getAccount();
      if (account != null) {
        loadGoogleContacts(account);
      } else {
        Logger.logObject(this, "Null google account");
      }
    } else if (requestCode == 420) {
      if (Activity.RESULT_OK == resultCode) {
        Logger.info("Received slack token!");
        SlackAuthManager.getInstance().requestToken(this, data.getStringExtra("slack_temp_token"));
      } else {
        hideLoadingOverlay();
      }
    }
  }

  /**
   * Only flips the flag and icon. The value is read when the sends start.
   */
  @OnClick(R.id.saves_button)
  void toggledSaves() {
    isSaved = !isSaved;
    if (isSaved) {
      addToSavesButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_favourite_on));
    } else {
      addToSavesButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_favourite_off));
    }
  }

  /**
   * Does nothing with an empty selection. A forward goes through forwardMedia, and anything else
   * builds the spec, turns messageType into a media type and calls sendToRecipients.
   */
  @OnClick(R.id.send_button)
  public void onSendClicked() {
    if (recipientAdapter.getSelectedEmployeeIds().isEmpty() && recipientAdapter.getSelectedGroupIds().isEmpty()) {

    } else {
      if (isForward) {
        sendRequested = true;
        forwardMedia();
      } else {
        sendRequested = true;
        showLoadingOverlay();
        Logger.info("Sending to group count: {} and people count: {}",
            recipientAdapter.getSelectedGroupIds().size(),
            recipientAdapter.getSelectedEmployeeIds().size());
        if (messageType != null) {
          updateRecipientSpec();
          mediaType = RecipientSelectionActivity.mediaTypeOf(messageType);
          sendToRecipients(messageType, mediaType, recipientSpec);

        } else {
          Logger.warn("VideoRecipientActivity requires INTENT_MESSAGE_TYPE");
        }

      }
    }
  }

  /**
   * Forwards the first media id to the selected contacts and groups. Blank recipient lists are
   * left out of the options, and each call gets a fresh shareId.
   */
  private void forwardMedia() {
    showLoadingOverlay();
    updateRecipientSpec();
    final String sharedWithContacts = StringUtils.joinWithSeparator(recipientSpec.getContactIds(), ",");
    final String sharedWithGroups = StringUtils.joinWithSeparator(recipientSpec.getGroupIds(), ",");
    final String tags = StringUtils.joinWithSeparator(Arrays.asList("private-message"), ",");
    ApiClients.resetSession();
    Map<String, String> options = new HashMap<>();
    if (StringUtils.isNotBlank(sharedWithContacts)) {
      options.put("sharedWith", sharedWithContacts);
    }
    if (StringUtils.isNotBlank(sharedWithGroups)) {
      options.put("sharedWithGroups", sharedWithGroups);
    }
    String shareId = UUID.randomUUID().toString();
    options.put("publicWithinOrg", "false");
    options.put("shareId", shareId);
    options.put("mediaId", mediaIds.get(0));
    options.put("tags", tags);

    subscriptions.add(
        ApiClients.getInstance()
            .forwardMedia(options)
            .subscribeOn(RemoteRepository.networkScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new LoggingSubscriber<Void>(this, "Forward media") {


              @Override
              public void onNext(Void aVoid) {
                super.onNext(aVoid);
                // The application context is taken before finish(), and the success toast is shown
                // with it.
                Context context = VideoRecipientActivity.this.getApplicationContext();
                hideLoadingOverlay();
                VideoRecipientActivity.this.finish();
                ToastModel.newBuilder()
                    .text("Message sent!")
                    .build()
                    .show(context);
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
                hideLoadingOverlay();
                ToastModel.newBuilder()
                    .text("There was an error forwarding your media.")
                    .build()
                    .show(VideoRecipientActivity.this);
              }
            }));
  }

  /**
   * Picks the path from the spec. One person, or several with no group: contacts who have only a
   * phone number get an SMS first. One person or any group: every media id is sent and the task
   * closes. Several people without a group: a group is created and this method runs again with it.
   * A null spec does nothing.
   */
  private void sendToRecipients(final RecipientSelectionActivity.MessageType messageType, final MessagingEvent.MediaType mediaType, MediaRecipientSpec recipientSpec) {
    boolean moreThanOneSelected =
        (recipientSpec != null) && (recipientSpec.getContactIds().size() > 1) && (recipientSpec.getGroupIds().isEmpty());
    boolean groupSelected = (recipientSpec != null) && (!recipientSpec.getGroupIds().isEmpty());
    boolean singlePersonSelected = (recipientSpec != null) && (recipientSpec.getContactIds().size() == 1);

    if (singlePersonSelected || moreThanOneSelected) {
      List<Employee> withPhones = employeesForSpec(recipientSpec);
      if (!withPhones.isEmpty()) {
        sendSms(withPhones);
      }
    }

    if (singlePersonSelected || groupSelected) {
      String linkUrl = null;
      if (getIntent().hasExtra(EXTRA_LINK_URL)) {
        linkUrl = getIntent().getStringExtra(EXTRA_LINK_URL);
      }
      ArrayList<String> stickers = null;
      if (getIntent().hasExtra(EXTRA_STICKER_PATHS)) {
        stickers = getIntent().getStringArrayListExtra(EXTRA_STICKER_PATHS);
      }
      for (String mediaId :
          mediaIds) {
        MediaService.startSendMessageWithOptions(
            this,
            mediaId,
            recipientSpec,
            true,
            isSaved,
            stickers,
            linkUrl);
      }


      // The piece files are deleted once all sends have started, and only then is the task closed.
      this.deleteTempFiles();
      finishAffinity();
    } else if (moreThanOneSelected) {
      // The current user's id is added to the contact ids, so the new group includes the sender.
      recipientSpec.getContactIds().add(PreferenceUtils.getCurrentUserId(this));
      createGroupAndSend(messageType, mediaType, recipientSpec);
    }
  }

  /**
   * Deletes each piece file listed in the intent. The boolean result of delete is not checked.
   */
  private void deleteTempFiles() {
    Intent intent = getIntent();
    List<String> filesPaths = new ArrayList<>();
    if (intent.hasExtra("video_piece_file_paths")) {
      filesPaths = intent.getStringArrayListExtra("video_piece_file_paths");
    }
    for (String path :
        filesPaths) {
      File file = new File(path);
      if (null != file) {
        file.delete();
      }
    }
  }


  /**
   * Records the has_sent_message flag, then builds the descriptions. One person gives their
   * display name when their first name is not blank, else the one_person string; more give
   * x_people with the count. A group gives the first selected group id, or the group string when
   * that id is blank.
   */
  private void updateRecipientSpec() {
    PreferenceUtils.setFlag(this.getBaseContext(), "has_sent_message");
    String personString = null;
    String groupString = null;
    if (!recipientAdapter.getSelectedEmployeeIds().isEmpty()) {
      int count = recipientAdapter.getSelectedEmployeeIds().size();
      if (count == 1) {
        String employeeId = recipientAdapter.getSelectedEmployeeIds().iterator().next();
        Employee employee = HelpfulApplication.getEmployee(employeeId);
        if (StringUtils.isNotBlank(employee != null ? employee.getFirstname() : null)) {
          personString = ContactUtils.getDisplayName(employee);
        } else {
          personString = getString(R.string.one_person);
        }
      } else {
        personString = getString(R.string.x_people, count);
      }
    }
    if (!recipientAdapter.getSelectedGroupIds().isEmpty()) {
      groupString = recipientAdapter.getSelectedGroupIds().iterator().next();
      if (StringUtils.isNullOrBlank(groupString)) {
        groupString = getString(R.string.group);
      }
    }

    // buildSpec prefers the group description, so a group in the selection makes a group message
    // even when people are selected too.
    recipientSpec = buildSpec(groupString, personString);
  }

  /** Return employees in {@link MediaRecipientSpec} who have a phone number but no email */
  private List<Employee> employeesForSpec(MediaRecipientSpec mediaRecipientSpec) {
    List<Employee> withPhones = new ArrayList<>();
    // Contact ids unknown to HelpfulApplication are skipped.
    for (String contactId : mediaRecipientSpec.getContactIds()) {
      Employee potentialRecipient = HelpfulApplication.getEmployee(contactId);
      if (null != potentialRecipient) {
        // No email, but has a phone number
        if (StringUtils.isNullOrBlank(potentialRecipient.getEmail())
            && StringUtils.isNotBlank(potentialRecipient.getPhone())) {
          withPhones.add(potentialRecipient);
        }
      }
    }
    return withPhones;
  }

  /**
   * Creates a server group from the comma-joined contact ids, then sends to it as a group message
   * described by the group string.
   */
  private void createGroupAndSend(final RecipientSelectionActivity.MessageType messageType, final MessagingEvent.MediaType mediaType, final MediaRecipientSpec recipientSpec) {

    Observable<VideoGroup> videoGroupObservable = ApiClients.getInstance().createGroup(
        StringUtils.joinWithSeparator(recipientSpec.getContactIds(), ","),
        null);
    videoGroupObservable = videoGroupObservable
        .subscribeOn(RemoteRepository.networkScheduler)
        .observeOn(AndroidSchedulers.mainThread());

    subscriptions.add(
        videoGroupObservable.subscribe(new LoggingSubscriber<VideoGroup>(this, "Group creation subscriber") {
          @Override
          public void onError(Throwable e) {
            hideLoadingOverlay();
            Logger.error("Failed to create group", e);
            ToastModel.newBuilder()
                .text("Failed to create group to send video to.")
                .duration(0)
                .build()
                .show(VideoRecipientActivity.this);
            // For HTTP errors, the response's body, error body, message, raw form and every header
            // are logged as warnings.
            if (e instanceof HttpException) {
              Logger.warn("Body ", ((HttpException) e).response().body());
              Logger.warn("Error body ", ((HttpException) e).response().errorBody());
              Logger.warn("Message ", ((HttpException) e).response().message());
              Logger.warn("Raw ", ((HttpException) e).response().raw());
              for (String header :
                  ((HttpException) e).response().headers().names()) {
                Logger.warn("Header " + header + ": " + ((HttpException) e).response().headers().get(header));
              }
            }
          }

          @Override
          public void onNext(VideoGroup videoGroup) {
            hideLoadingOverlay();
            MediaRecipientSpec spec = MediaRecipientSpec.newGroupMessage(
                getResources().getString(R.string.group),
                Collections.singletonList(videoGroup.getId()));
            sendToRecipients(messageType, mediaType, spec);
          }
        }));
  }

  /**
   * Sends the hey_check_out_this_message text with all media links to every phone number through
   * one SMS intent.
   */
  private void sendSms(List<Employee> toSend) {
    String linkString = buildLinkText();
    String message = getApplicationContext().getString(R.string.hey_check_out_this_message, linkString);
    List<String> phones = new ArrayList<>();
    for (Employee employee : toSend) {
      phones.add(employee.getPhone());
    }
    SmsUtils.sendSmsIntent(this, message, phones);
  }

  /**
   * Returns a group message for all selected group ids when groupString is set, else a private
   * message to all selected employee ids when personString is set, else null.
   */
  @Nullable
  private MediaRecipientSpec buildSpec(@Nullable String groupString, @Nullable String personString) {
    MediaRecipientSpec spec = null;
    if (groupString != null) {
      String description = "";
      description += groupString;
      List<String> groupIds = new ArrayList<String>();
      groupIds.addAll(recipientAdapter.getSelectedGroupIds());
      spec = MediaRecipientSpec.newGroupMessage(description, groupIds);
    } else if (personString != null) {
      String description = "";
      description += personString;

      List<String> employeeName = new ArrayList<String>();
      employeeName.addAll(recipientAdapter.getSelectedEmployeeIds());

      spec = MediaRecipientSpec.newPrivateMessage(description, employeeName);
    }
    return spec;
  }

  /**
   * The importer must be connected before it hands out its sign-in intent. The result comes back
   * under REQUEST_PICK_ACCOUNT.
   */
  void startGoogleSignIn() {
    contactsImporter.connect(this);
    Intent intent = contactsImporter.getSignInIntent();
    startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
  }

  /**
   * When the permission is denied, a request is made on Android M and later, and older versions do
   * nothing. Otherwise phone contacts load at once.
   */
  public void startPhoneImport() {
    int readContactsPermStatus = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
    if (readContactsPermStatus == PackageManager.PERMISSION_DENIED) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 5);
      }
    } else {
      loadPhoneContacts(this);
    }
  }

  /**
   * Paired with endContactLoad: each import shows the loading overlay before it starts and hides
   * it on success or error.
   */
  private void beginContactLoad() {
    showLoadingOverlay();
  }

  private void endContactLoad() {
    hideLoadingOverlay();
  }

  /**
   * Reads the device contacts on the io scheduler and turns each email into a PHONE contact, named
   * from the structured-name rows. The contacts are saved and synced, and the result is delivered
   * on the main thread to remove the overlay.
   */
  @SuppressLint("UseSparseArrays")
  private void loadPhoneContacts(final Context context) {
    final ContactSyncRepository repository = ContactSyncRepository.getInstance(context);
    int contactPermissionStatus = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
    if (contactPermissionStatus == PackageManager.PERMISSION_GRANTED) {
      beginContactLoad();
      MixpanelManager mixpanelManager = MixpanelManager.getInstance(context);
      mixpanelManager.logEvent(new GrowEvent(GrowEvent.GrowAction.CONNECT_CONTACTS, GrowEvent.GrowSource.PHONE));

      subscriptions.add(Observable.just(context)
          .subscribeOn(Schedulers.io())
          .map(new Func1<Context, SyncUser2>() {
            @Override
            public SyncUser2 call(Context context) {
              ContentResolver cr = context.getContentResolver();

              // A full scan of the contacts table, with one cursor row per contact. Each row then
              // gets its own queries for its name, emails and phones.
              Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
              SyncUser2 importSource = new SyncUser2();
              importSource.setSource("PHONE");
              List<OutboxMessage> users = new ArrayList<>();
              String firstName;
              String lastName;
              if (cur != null) {
                while (cur.moveToNext()) {
                  String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                  String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                  firstName = null;
                  lastName = null;
                  Map<Integer, String> emails = new HashMap<>();
                  Map<Integer, String> phoneNumbers = new HashMap<>();

                  // Get definitive name if possible
                  Cursor nameCursor = cr.query(ContactsContract.Data.CONTENT_URI,
                      null,
                      ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?",
                      new String[]{id},
                      null);
                  if (null != nameCursor) {
                    // The last structured-name row with both a given and a family name wins. A
                    // contact with no such row keeps null names.
                    while (nameCursor.moveToNext()) {
                      String fName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.Data.DATA2));
                      String lName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.Data.DATA3));

                      if (StringUtils.isNotBlank(fName) && StringUtils.isNotBlank(lName)) {
                        Log.e(name + "(firstName, lastName)", fName + "," + lName);
                        firstName = fName;
                        lastName = lName;
                      }
                    }
                    nameCursor.close();
                  }

                  Cursor pCur = cr.query(
                      ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                      null,
                      ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                      new String[]{id}, null);
                  if (null != pCur) {

                    while (pCur.moveToNext()) {
                      String email = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                      int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                      if (email != null) {
                        // Emails are keyed by type, so two emails of the same type keep only the
                        // later one. For example, two home addresses leave just the second.
                        emails.put(type, email);
                      }
                    }
                    pCur.close();
                  }


                  // HAS_PHONE_NUMBER is read as a string and parsed, and only a value above 0
                  // queries the phone table.
                  if (Integer.parseInt(cur.getString(
                      cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor phoneCursor = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{id},
                        null);
                    if (null != phoneCursor) {
                      while (phoneCursor.moveToNext()) {
                        int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phoneNumbers.put(type, phoneNumber);
                      }
                      phoneCursor.close();
                    }
                  }

                  // Each kept email gives one contact, and the names are shared by all of them.
                  for (String email : emails.values()) {
                    OutboxMessage contact = InvitesFragment.buildSyncContact("PHONE", firstName, lastName, email);
                    if (null != contact) {
                      users.add(contact);
                    }
                  }
                }
                cur.close();
              }

              importSource.setContacts(users);
              return importSource;
            }
          })
          .doOnNext(new Action1<SyncUser2>() {
            @Override
            public void call(SyncUser2 syncUser2) {
              repository.saveContacts(syncUser2.getContacts());
              syncContactSources();
            }
          })
          .cache()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new LoggingSubscriber<SyncUser2>(this, "Contacts subscriber") {
            @Override
            public void onNext(SyncUser2 syncUser2) {
              super.onNext(syncUser2);
              endContactLoad();
            }

            @Override
            public void onError(Throwable e) {
              super.onError(e);
              endContactLoad();
            }
          })
      );
    } else {
      Logger.info("Reading contacts from device failed because permission had code: {}", contactPermissionStatus);
    }
  }

  /**
   * For each of the three sources, watches the queued contact rows. On every non-empty emission,
   * it uploads them as users, marks them UPLOADED and adds the returned employees to the list.
   */
  private void syncContactSources() {
    final ContactSyncRepository repository = ContactSyncRepository.getInstance(this);

    String[] sources = {"PHONE", "GOOGLE", "SLACK"};
    for (final String source :
        sources) {
      // Every emission of this query starts a new upload of whatever rows it carries.
      Observable<List<OutboxMessage>> contactsObservable = repository.queryContacts(source, "QUEUED", 4);
      subscriptions.add(contactsObservable.subscribe(new LoggingSubscriber<List<OutboxMessage>>(this, "Pages") {
        @Override
        public void onNext(List<OutboxMessage> contacts) {
          super.onNext(contacts);
          if (!contacts.isEmpty()) {
            SyncUser syncUser = new SyncUser();
            syncUser.setSource(source);


            List<User> users = new ArrayList<>(contacts.size());
            for (OutboxMessage contact :
                contacts) {
              User user = new User();
              user.setFirstname(contact.getFirstname());
              user.setLastname(contact.getLastname());
              user.setEmail(contact.getEmail());
              user.setPhone(contact.getPhone());
              users.add(user);
            }
            syncUser.setContacts(users);

            Observable<List<Employee>> result = ApiClients.getInstance()
                .syncContacts(Collections.singletonList(syncUser))
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(RemoteRepository.networkScheduler)
                .doOnNext(new Action1<List<Employee>>() {
                  @Override
                  public void call(List<Employee> employees) {

                    Logger.infoObject(VideoRecipientActivity.this, "Uploaded contacts: {}", contacts.get(0));
                    List<OutboxMessage> update = new ArrayList<>(contacts.size());
                    for (OutboxMessage status :
                        contacts) {
                      // The same rows are saved again with status UPLOADED, so the QUEUED query no
                      // longer returns them.
                      update.add(status.toBuilder().setStatus("UPLOADED").build());
                    }
                    repository.saveContacts(update);
                    recipientAdapter.addEmployees(employees);

                    endContactLoad();
                  }
                }).cache();
            subscriptions.add(
                result.subscribe(new LoggingSubscriber<List<Employee>>(VideoRecipientActivity.this, "Sync subscriber") {
                  @Override
                  public void onError(Throwable e) {
                    super.onError(e);
                    ToastModel.newBuilder()
                        .text("Error occurred when syncing contacts")
                        .duration(0)
                        .build()
                        .show(VideoRecipientActivity.this);
                  }
                }));
          }
        }
      }));
    }
  }

  /**
   * Explicit, so a signed-out user is sent to the Slack auth screen.
   */
  public void startSlackImport() {
    fetchSlackContacts(true);
  }

  /**
   * Signed out: opens the auth screen only when explicit, else does nothing. Signed in: shows the
   * overlay and asks for the user list, which arrives through the observeUserList subscription
   * made in onStart.
   */
  private void fetchSlackContacts(boolean explicit) {
    try {
      if (SlackAuthManager.getInstance().isSignedOut(this)) {
        if (explicit) {
          SlackAuthActivity.startForResult(this, 420);
        }
      } else {
        beginContactLoad();
        SlackAuthManager.getInstance().loadUserList(this, SlackAuthManager.getToken(this));
      }
    } catch (IOException e) {
      Logger.error("Failed to get slack contacts", e);
    }
  }

  /**
   * Fetches the account's Google contacts on the network scheduler and turns each email into a
   * GOOGLE contact. The source is then saved and synced, and the overlay is removed on the main
   * thread.
   */
  private void loadGoogleContacts(@NonNull Account account) {

    beginContactLoad();
    final ContactSyncRepository repository = ContactSyncRepository.getInstance(this);

    Observable<SyncUser2> e = Observable.just(account)
        .map(new Func1<Account, SyncUser2>() {
          @Override
          public SyncUser2 call(Account account) {
            SyncUser2 importSource = new SyncUser2();
            importSource.setSource("GOOGLE");
            // Starts with an empty contact list, so a failed token or request still emits a source
            // with nothing to save.
            importSource.setContacts(Collections.<OutboxMessage>emptyList());
            try {
              GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                  VideoRecipientActivity.this,
                  Arrays.asList(
                      "https://www.googleapis.com/auth/contacts.readonly",
                      "https://www.google.com/m8/feeds/"));
              credential.setSelectedAccount(account);
              String token = null;
              try {
                token = credential.getToken();
              } catch (UserRecoverableAuthException exception) {
                Logger.reportError("UserRecoverableAuthException", exception);
                // Recoverable auth errors open the recovery screen. Its result, under
                // REQUEST_RECOVER_AUTH, retries this import with the importer's account.
                startActivityForResult(exception.getIntent(), REQUEST_RECOVER_AUTH);
              }catch (GoogleAuthException exception){
                Logger.reportError("GoogleAuthException", exception);
                Logger.error("Google auth exception occurred", exception);
              }
              // A null or empty token skips the request, and the empty source is returned.
              if (token != null && token.length() > 0) {
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                    .url(ApiClients.contactsFeedBaseUrl() + "contacts/default/full?alt=json&max-results=99999")
                    .get()
                    .header("authorization", "Bearer " + token)
                    .header("gdata-version", "3.0")
                    .header("cache-control", "no-cache")
                    .build();

                String json = client.newCall(request).execute().body().string();
                // Parses into plain nested maps and lists, with no typed model.
                Map map = new Gson().fromJson(json, new LinkedHashMap().getClass());

                Map feed = (Map) map.get("feed");
                List<GoogleContactEntry> googleContactEntries = null;
                if (feed != null) {
                  List entries = (List) feed.get("entry");

                  googleContactEntries = new ArrayList<>();

                  // Each entry's keys are copied into a GoogleContactEntry, which then supplies
                  // the emails, phones and names.
                  for (Object entry :
                      entries) {
                    GoogleContactEntry contactEntry = new GoogleContactEntry();

                    Map entryMap = (Map) entry;
                    for (Object key :
                        entryMap.keySet()) {

                      contactEntry.put((String) key, entryMap.get(key));
                    }

                    googleContactEntries.add(contactEntry);
                  }
                }

                if (googleContactEntries != null) {
                  List<OutboxMessage> contacts = new ArrayList<>();
                  for (GoogleContactEntry entry :
                      googleContactEntries) {
                    List<String> emails = entry.getEmails();
                    List<String> phones = entry.getPhones();
                    String firstname = entry.getFirstName();
                    String lastname = entry.getLastName();
                    // Entries with neither an email nor a phone are skipped. Phones are not turned
                    // into contacts, so only emails give contacts.
                    if (emails.isEmpty() && phones.isEmpty()) {
                      continue;
                    }
                    for (String email : emails) {
                      OutboxMessage candidate = InvitesFragment.buildSyncContact("GOOGLE", firstname, lastname, email);
                      if (null != candidate) {
                        contacts.add(candidate);
                      }
                    }
                  }
                  // The source keeps its empty list when no email gave a contact. The connect
                  // event is logged in either case.
                  if (!contacts.isEmpty()) {
                    importSource.setContacts(contacts);
                  } else {
                    Logger.info("Google contacts are empty");
                  }
                  MixpanelManager mixpanelManager = MixpanelManager.getInstance(VideoRecipientActivity.this);
                  mixpanelManager.logEvent(new GrowEvent(GrowEvent.GrowAction.CONNECT_CONTACTS, GrowEvent.GrowSource.GOOGLE));
                }
              }
            } catch (UserRecoverableAuthIOException e) {
              Logger.error("Error!", e);
              startActivityForResult(e.getIntent(), REQUEST_RECOVER_AUTH);
            } catch (IOException e) {
              Logger.error("Error!", e);
            }
            // The exceptions caught above end here, so those failures emit the empty source rather
            // than an error.
            return importSource;
          }
        })
        .doOnNext(new Action1<SyncUser2>() {
          @Override
          public void call(SyncUser2 syncUser2) {
            repository.saveContacts(syncUser2.getContacts());
            syncContactSources();
          }
        })
        .subscribeOn(RemoteRepository.networkScheduler)
        .cache()
        .observeOn(AndroidSchedulers.mainThread());

    subscriptions.add(
        e.subscribe(new LoggingSubscriber<SyncUser2>(this, "Google contacts") {
          @Override
          public void onNext(SyncUser2 syncUser2) {
            super.onNext(syncUser2);
            endContactLoad();
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            endContactLoad();
          }
        }));
  }
}
