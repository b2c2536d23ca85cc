/*
 * Shows the directory as a two-section list with search, and imports contacts from the device, a
 * Google account, Slack or typed names into ContactSyncRepository. Each import path builds
 * OutboxMessage batches, saves them and posts InviteActionDefault. syncContactSources uploads
 * repository pages queried with status QUEUED for each source and saves them again as UPLOADED.
 * subscribeUploadProgress watches the UPLOADED counts to drive the progress bar; when the counts
 * match, it clears them, reloads the directory and may finish the host activity. Event bus events
 * route directory refreshes, typed names and the chosen import method into these paths, and most
 * subscriptions live in a CompositeSubscription that onStart recreates and onStop unsubscribes.
 */
package com.lorrera.app.mainpage.pages;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.gson.Gson;
import com.lorrera.app.BaseActivity;
import com.lorrera.app.BaseFragment;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.analytics.GrowEvent;
import com.lorrera.app.analytics.MixpanelManager;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.ContactSyncRepository;
import com.lorrera.app.bucket.OutboxMessage;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.cache.Directory;
import com.lorrera.app.cache.SimpleCache;
import com.lorrera.app.connector.event.NamesEvent;
import com.lorrera.app.employee.EmployeeProfileDialog;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.DirectoryRefreshEvent;
import com.lorrera.app.invite.InviteActionDialog;
import com.lorrera.app.invite.InviteActivity;
import com.lorrera.app.invite.InviteAddUserDialog;
import com.lorrera.app.invite.action.InviteActionDefault;
import com.lorrera.app.invite.action.InviteActionHolder;
import com.lorrera.app.mainpage.MainPageEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.GoogleContactEntry;
import com.lorrera.app.models.SyncUser;
import com.lorrera.app.models.SyncUser2;
import com.lorrera.app.models.User;
import com.lorrera.app.slack.SlackAuthActivity;
import com.lorrera.app.slack.SlackAuthManager;
import com.lorrera.app.slack.models.SlackUser;
import com.lorrera.app.slack.models.SlackUserListMain;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.Analytics;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.KeyboardUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.SearchUtils;
import com.lorrera.app.utils.SmsUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.AvatarFactory;
import com.lorrera.app.views.ConnectorTopToolbar;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.FastScrollRecyclerView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * As a TextWatcher, only onTextChanged acts: it passes the current text to the adapter's filter.
 */
public class InvitesFragment extends BaseFragment implements TextWatcher {

  /**
   * Row kinds of the list. getItemViewType returns their ordinals and onCreateViewHolder maps an
   * ordinal back through values(), so the order of the constants is the view type numbering.
   * EMPTY_ITEM marks both fixed spacer rows.
   */
  @SuppressWarnings("WeakerAccess")
  enum ListItemType {
    EMPTY_ITEM,
    HELPFUL_USER_ITEM,
    INVITE_USER_ITEM
  }

  /**
   * Source tags set on SyncUser2 batches and on each OutboxMessage; syncContactSources runs one
   * queued-page query for each of these four values.
   */
  public final static String SOURCE_PHONE = "PHONE";
  public final static String SOURCE_SLACK = "SLACK";
  public final static String SOURCE_GOOGLE = "GOOGLE";
  public final static String SOURCE_UNKNOWN = "UNKNOWN";

  /**
   * Extra name under which finishWithSelection returns the names recorded by uploadContacts.
   */
  public final static String PRE_SELECTED_USERS_KEY = "PRE_SELECTED_USERS";

  /**
   * Request codes for startActivityForResult that onActivityResult switches on: the first follows
   * the Google sign-in intent and the second follows an auth recovery intent.
   */
  private static final int REQUEST_PICK_ACCOUNT = 1;
  private static final int REQUEST_RECOVER_AUTH = 2;
  /**
   * Page size passed to queryContacts; each emitted page of up to this many contacts becomes one
   * syncContacts request.
   */
  private static final int PAGE_LIMIT = 100;

  @BindView(R.id.connect_contacts_button) TextView fullscreenFtuxConnectContactsButton;
  @BindView(R.id.invite_empty_state) ViewGroup emptyState;
  @BindView(R.id.invite_contacts_list) FastScrollRecyclerView inviteRecyclerView;
  @BindView(R.id.top_toolbar) ConnectorTopToolbar connectorTopToolbar;
  @BindView(R.id.connector_toolbar_menu) ViewGroup toolbarMenu;
  @BindView(R.id.import_progress_bar) AnimateHorizontalProgressBar progressBar;
  @BindView(R.id.progress_container) ViewGroup progressContainer;

  // used for contact importing
  private ContactsImporter googleAccountHelper;

  private InviteListAdapter inviteAdapter;
  /**
   * Created together with the adapter, but attached only in loadDirectory once there are employees
   * to show.
   */
  private StickyHeaderDecoration headerDecoration;
  private Unbinder unbinder;
  /**
   * True when the host is InviteActivity. It hides the toolbar, changes how setEmployees sorts
   * people into sections, and lets finishWithSelection finish the activity.
   */
  private boolean launchedFromInvite;
  /**
   * Filled only by uploadContacts and replaced on each call; it stays null until then, which
   * finishWithSelection checks.
   */
  @Nullable private ArrayList<String> selectedContactNames;
  /**
   * Replaced in onStart and unsubscribed in onStop. An RxJava 1 CompositeSubscription that has
   * been unsubscribed also unsubscribes anything added to it later, so work after a stop needs the
   * new instance.
   */
  private CompositeSubscription subscriptions;


  public static InvitesFragment newInstance() {
    Bundle bundle = new Bundle();
    InvitesFragment fragment = new InvitesFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  public InvitesFragment() {
    visible = false;
    // Created here as well, so loadDirectory, which onViewCreated calls before the first onStart,
    // has a composite to add to.
    subscriptions = new CompositeSubscription();
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.invite_layout, container, false);
    // Set before any setEmployees call, which reads it to split the sections.
    launchedFromInvite = getActivity() instanceof InviteActivity;
    // Binding fills the @BindView fields that the next lines use. Change animations are then
    // turned off so that notifyItemChanged after an invite tap redraws the row in place.
    unbinder = ButterKnife.bind(this, root);

    ((SimpleItemAnimator) inviteRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    inviteAdapter = new InviteListAdapter(getActivity());
    headerDecoration = new StickyHeaderDecoration(inviteAdapter, true);
    inviteRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    inviteRecyclerView.setAdapter(inviteAdapter);

    if (launchedFromInvite) {
      connectorTopToolbar.setVisibility(View.GONE);
      toolbarMenu.setVisibility(View.GONE);
    }

    connectorTopToolbar.setTitle("Directory");
    connectorTopToolbar.setupToolbarMenu(new ConnectorTopToolbar.MenuCallbacks() {
      @Override
      protected void onMenuClicked() {
        super.onMenuClicked();
        // The menu button toggles the menu panel: VISIBLE becomes GONE and any other state becomes
        // VISIBLE.
        boolean shouldClose = toolbarMenu.getVisibility() == View.VISIBLE;
        toolbarMenu.setVisibility(shouldClose? View.GONE : View.VISIBLE);
      }

      @Override
      protected void onProfileClicked() {
        super.onProfileClicked();
        // Opening the profile always closes the menu panel.
        toolbarMenu.setVisibility(View.GONE);
      }
    });

    // Attached to the progress bar by updateUploadProgress on every update; it reacts only when an
    // animation ends.
    progressListener = new AnimateHorizontalProgressBar.AnimateProgressListener() {
      @Override
      public void onAnimationStart(int value, int max) {
        // do nothing
      }

      @Override
      public void onAnimationEnd(int value, int max) {
        // make progress bar disappear after progress has finished animating
        if (value == max) {
          // Copied to a local first, so the delayed Runnable keeps its own reference after unbind
          // sets the field to null; if the field is already null, nothing is scheduled.
          final ViewGroup container = progressContainer;
          if (container != null) {
            container.postDelayed(new Runnable() {
              @Override
              public void run() {
                container.setVisibility(View.GONE);
              }
            }, 2000L);
          }
        }
      }
    };

    // SHOW INVITE ACTION
    fullscreenFtuxConnectContactsButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP opens the dialog and reports the event as handled. Other actions return
        // false, so the button's own touch handling still receives them.
        boolean didHandle = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
          didHandle = true;
          showInviteActionDialog();
        }
        return didHandle;
      }
    });
    return root;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The first load passes forceRefresh as false; event bus refreshes and finished uploads call
    // loadDirectory with true.
    loadDirectory(false);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Releases the @BindView fields, so views such as progressContainer are null after this.
    unbinder.unbind();
  }

  public BaseActivity getBaseActivity() {
    return (BaseActivity) getActivity();
  }

  /**
   * Loads the directory through SimpleCache, removes the current user and support addresses, and
   * shows either the list or the empty state; the loading overlay is hidden on both success and
   * error.
   */
  private void loadDirectory(boolean forceRefresh) {

    File cacheDir = SimpleCache.getBaseDir(getContext());
    // Read once here and captured by the subscriber, so onNext compares against the id current at
    // call time.
    final String currentUserId = PreferenceUtils.getCurrentUserId(getContext());

    Observable<Directory> getDirectory = RemoteRepository.loadDirectory(this.getContext().getApplicationContext());

    // Fetching runs on the network scheduler and results arrive on the main thread, where the
    // views are changed.
    subscriptions.add(SimpleCache.createCachingObservable(cacheDir,
        Directory.class,
        getDirectory,
        forceRefresh).subscribeOn(RemoteRepository.networkScheduler)
        .observeOn(AndroidSchedulers.mainThread())
        // Handle errors
        .onErrorReturn(new Func1<Throwable, Directory>() {
          @Override
          public Directory call(Throwable throwable) {
            // An error is turned into a value: the in-memory Directory if one exists, otherwise a
            // new Directory, so onNext still runs with a fallback.
            Logger.error("Error on directory fetch", throwable);
            Directory result = SimpleCache.getFromMemCache(Directory.class);
            if (result == null) {
              result = new Directory();
            }
            return result;
          }
        })
        .subscribe(new LoggingSubscriber<Directory>(this, "Get directory") {
          @Override
          public void onNext(Directory directory) {
            super.onNext(directory);
            getBaseActivity().hideLoadingOverlay();
            List<Employee> employees = new ArrayList<>();
            for (Employee user : directory.getEmployeeList()) {

              // A support member is recognised when a non-blank email exactly matches an entry of
              // ContactUtils.getSupportEmails(); setEmployees applies this filter again.
              boolean isCurrentUser = user.getId().equals(currentUserId);
              boolean isSupport = StringUtils.isNotBlank(user.getEmail()) && ContactUtils.getSupportEmails()
                  .contains(user.getEmail());

              if (!isCurrentUser && !isSupport) {
                employees.add(user);
              }
            }

            // Example: a directory that holds only the current user leaves employees empty, so the
            // list is hidden and the empty state is shown.
            if (!employees.isEmpty()) {
              inviteAdapter.setEmployees(employees);
              // Every load ends here, so an earlier copy of the decoration is removed first.
              inviteRecyclerView.removeItemDecoration(headerDecoration);
              inviteRecyclerView.addItemDecoration(headerDecoration, -1);
              emptyState.setVisibility(View.GONE);
              inviteRecyclerView.setVisibility(View.VISIBLE);
              // postRefreshEvent posts only when the people intro preference allows it.
              postRefreshEvent();
            } else {
              inviteRecyclerView.setVisibility(View.GONE);
              emptyState.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            getBaseActivity().hideLoadingOverlay();
          }
        }));

  }


  /**
   * Turns typed names from a NamesEvent into outbox messages with source UNKNOWN. Emails are kept
   * as typed, E.164 phones are stripped of formatting, and anything else is dropped. Each accepted
   * value is also recorded in selectedContactNames, which this call replaces, for
   * finishWithSelection.
   */
  private void uploadContacts(List<String> names) {
    selectedContactNames = new ArrayList<>();
    // Serves only to carry the list. The source on each message is what syncContactSources later
    // queries by.
    SyncUser2 syncUser = new SyncUser2();
    syncUser.setSource(SOURCE_UNKNOWN);

    List<OutboxMessage> contacts = new ArrayList<>();
    for (String name : names) {
      OutboxMessage contact = null;
      if (StringUtils.isEmail(name)) {
        contact = OutboxMessage.builder()
            .setSource(SOURCE_UNKNOWN)
            .setEmail(name)
            .build();
        selectedContactNames.add(name);
      } else if (StringUtils.isE164Phone(name)) {
        // The stripped form is both sent and recorded, so the returned names hold unformatted
        // numbers.
        name = StringUtils.stripPhoneFormatting(name);
        contact = OutboxMessage.builder()
            .setSource(SOURCE_UNKNOWN)
            .setPhone(name)
            .build();
        selectedContactNames.add(name);
      }
      if (contact != null) {
        contacts.add(contact);
      }
    }

    syncUser.setContacts(contacts);
    ContactSyncRepository contactsRepository = ContactSyncRepository.getInstance(getContext());
    contactsRepository.saveContacts(syncUser.getContacts());

    // The same notification that every import path posts after saving.
    EventBus.getInstance().post(new InviteActionDefault());
  }

  @Override public void onStop() {
    super.onStop();
    // Ends every subscription in the composite, including pending uploads and the Slack and event
    // bus listeners; onStart builds a new composite.
    subscriptions.unsubscribe();
    getBaseActivity().hideLoadingOverlay();
    // googleAccountHelper is created in onStart, so this relies on onStart having run first.
    googleAccountHelper.disconnect(getActivity());
  }

  @Override public void onStart() {
    super.onStart();

    subscriptions = new CompositeSubscription();

    // A new importer is created on each start, and onStop disconnects it.
    googleAccountHelper = new ContactsImporter();

    // Both repository subscriptions are set up again on each start.
    syncContactSources();
    subscribeUploadProgress();

    // Every bus object is cast to BaseEvent. A DirectoryRefreshEvent forces a reload, a NamesEvent
    // uploads typed names, and an InviteActionHolder starts the import path for its method.
    subscriptions.add(EventBus.getInstance().getObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new LoggingSubscriber(this, "EventBus") {
          @Override
          public void onNext(Object o) {
            BaseEvent baseEvent = (BaseEvent) o;
            super.onNext(baseEvent);
            if (baseEvent instanceof DirectoryRefreshEvent) {
              loadDirectory(true);
            } else if (baseEvent instanceof NamesEvent) {
              NamesEvent namesEvent = (NamesEvent) baseEvent;
              uploadContacts(namesEvent.getNames());
            } else if (baseEvent instanceof InviteActionHolder) {

              InviteActionHolder inviteActionHolder = (InviteActionHolder) baseEvent;
              InviteActionDialog.InviteMethod inviteMethod = inviteActionHolder.getAction();

              switch (inviteMethod) {
                case CUSTOM_CONTACT:
                  showAddUserDialog();
                  break;
                case GOOGLE:
                  startGoogleSignIn();
                  break;
                case PHONE:
                  startPhoneImport();
                  break;
                case SLACK:
                  startSlackImport();
                  break;
              }

            }
          }
        }));

    // Each token emission calls fetchSlackContacts(false). When signed in, this loads the user
    // list; when signed out, no UI is opened.
    subscriptions.add(SlackAuthManager.getInstance().getTokenSubject()
        .subscribe(new LoggingSubscriber<Void>("getSlackOAuthTokenSerializedSubject") {
          @Override
          public void onNext(Void aVoid) {
            super.onNext(aVoid);
            onTokenReceived(aVoid);
          }

          @Override
          public void onError(Throwable throwable) {
            super.onError(throwable);
            ToastModel.newBuilder()
                .text("An error occurred while getting your slack contacts. Please try again later.")
                .duration(0).build()
                .show(getContext());
          }

          private void onTokenReceived(Void result) {
            fetchSlackContacts(false);
          }
        })
    );

    subscribeSlackUserList();
  }

  /**
   * Also called again after a Slack error, since that error ends the subscription.
   */
  private void subscribeSlackUserList() {
    final ContactSyncRepository repository = ContactSyncRepository.getInstance(getContext());

    // Each emitted user list is turned into a SyncUser2 by slackSyncUser; its contacts are saved
    // and InviteActionDefault is posted before the subscriber sees it.
    subscriptions.add(SlackAuthManager.getInstance().observeUserList()
        .map(new Func1<SlackUserListMain, SyncUser2>() {
          @Override
          public SyncUser2 call(SlackUserListMain slackUserListMain) {
            return slackSyncUser(getContext(), slackUserListMain);
          }
        })
        .doOnNext(new Action1<SyncUser2>() {
          @Override
          public void call(SyncUser2 syncUser) {

            repository.saveContacts(syncUser.getContacts());
            EventBus.getInstance().post(new InviteActionDefault());
          }
        })
        .subscribe(new LoggingSubscriber<SyncUser2>("getSlackUserListObservable") {
          @Override
          public void onError(Throwable e) {
            super.onError(e);
            // The progress shown by fetchSlackContacts is hidden before subscribing again, and the
            // new subscription joins the same composite.
            hideProgress();
            subscribeSlackUserList();
          }
        }));
  }

  @Override public void onResume() {
    super.onResume();
    // Runs on each resume, so the intro check repeats whenever the page comes back.
    postRefreshEvent();
  }

  // Permissions
  public void startPhoneImport() {
    // With READ_CONTACTS granted, the import starts now. Otherwise, on API 23 and later, the
    // permission is requested with code 5, which onRequestPermissionsResult handles. Below API 23
    // permissions are granted at install time.
    int permission = android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);
    if (permission == PackageManager.PERMISSION_GRANTED) {
      loadPhoneContacts(getContext());
    } else {
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 5);
      }
    }
  }

  public void showAddUserDialog() {
    Dialog dialog = new InviteAddUserDialog(getContext());
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
        // Dismissing the dialog hides the soft keyboard.
        KeyboardUtils.hideKeyboard(getActivity());
      }
    });
    dialog.show();
  }

  /**
   * Tapping add_contacts_button in the fragment layout opens the same dialog as the empty-state
   * button.
   */
  @OnClick(R.id.add_contacts_button)
  void clickedConnect() {
    showInviteActionDialog();
  }

  void startGoogleSignIn() {
    // The helper is connected before its sign-in intent is requested; the chosen account comes
    // back in onActivityResult under REQUEST_PICK_ACCOUNT.
    googleAccountHelper.connect(getActivity());
    Intent signInIntent = googleAccountHelper.getSignInIntent();
    startActivityForResult(signInIntent, REQUEST_PICK_ACCOUNT);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {

      // handleSignInResult hands over the account through the callback, which starts the Google
      // import.
      case REQUEST_PICK_ACCOUNT:
        // Receiving the result of the sign-in intent
        googleAccountHelper.handleSignInResult(getActivity(), data, new ContactsImporter.AccountCallback() {
          @Override
          public void onAccountReceived(@NonNull Account account) {
            loadGoogleContacts(account);
          }
        });
        break;

      case REQUEST_RECOVER_AUTH:
        // Receiving a result that follows a GoogleAuthException, try auth again
        Logger.info("Reauthorize!");
        // Recovery reuses the account the helper already holds; without one, nothing is loaded and
        // only a log line is written.
        Account account = googleAccountHelper.getAccount();
        if (account != null) {
          loadGoogleContacts(account);
        } else {
          Logger.logObject(this, "Null google account");
        }
        break;
    }
  }

  /**
   * Shows progress, then builds a SOURCE_GOOGLE batch on the network scheduler: it gets an OAuth
   * token for the account, downloads the contacts feed as JSON and turns each entry's emails into
   * OutboxMessages. The batch is saved and InviteActionDefault is posted even when the batch is
   * empty, so caught auth and IO failures end in an empty save rather than an error. Only onError
   * hides the progress bar.
   */
  private void loadGoogleContacts(@NonNull final Account account) {
    showProgress();

    final ContactSyncRepository contactSyncRepository = ContactSyncRepository.getInstance(getContext());
    Observable<SyncUser2> observable = Observable.just(account)
        .map(new Func1<Account, SyncUser2>() {
          @Override
          public SyncUser2 call(Account account) {

            SyncUser2 user = new SyncUser2();
            user.setSource(SOURCE_GOOGLE);
            // Starts empty, so every failure branch below returns a batch with an empty contact
            // list.
            user.setContacts(Collections.<OutboxMessage>emptyList());

            try {
              // The credential requests the two listed read scopes, and the selected account
              // decides whose token is fetched.
              com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(
                  getContext(),
                  Arrays.asList("https://www.googleapis.com/auth/contacts.readonly", "https://www.google.com/m8/feeds/"));
              credential.setSelectedAccount(account);
              String token = null;

              try {
                // A UserRecoverableAuthException leaves token null and starts the recovery intent.
                // Its result returns as REQUEST_RECOVER_AUTH, and onActivityResult then calls this
                // method again with the stored account.
                token = credential.getToken();
              } catch (UserRecoverableAuthException e) {
                Logger.reportError("UserRecoverableAuthException", e);
                // Start the recovery intent.
                startActivityForResult(e.getIntent(), REQUEST_RECOVER_AUTH);
              } catch (GoogleAuthException e) {
                Logger.reportError("GoogleAuthException", e);
                Logger.error("Google auth exception occurred", e);
              }
              // fetch the contacts feed with the token
              if (token != null && token.length() > 0) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                    .url(ApiClients.contactsFeedBaseUrl() + "contacts/default/full?alt=json&max-results=99999")
                    .get()
                    .addHeader("authorization", "Bearer " + token)
                    .addHeader("gdata-version", "3.0")
                    .addHeader("cache-control", "no-cache")
                    .build();
                // execute() blocks until the response arrives, which is why the chain runs on the
                // network scheduler.
                String response = client.newCall(request).execute().body().string();

                // Gson parses the response into plain maps. The code then reads feed and its entry
                // list, copying each entry map key by key into a GoogleContactEntry.
                Map<String, Object> roughData = new Gson().fromJson(
                    response,
                    new LinkedHashMap<String, Object>().getClass());

                Map<String, Object> feed = (Map<String, Object>) roughData.get("feed");
                List<GoogleContactEntry> entryList = null;
                if (feed != null) {
                  List<Map<String, Object>> entries = (List<Map<String, Object>>) feed.get("entry");
                  entryList = new ArrayList<>();
                  for (Map<String, Object> entryMap : entries) {
                    GoogleContactEntry googleContactEntry = new GoogleContactEntry();
                    for (String key : entryMap.keySet()) {
                      googleContactEntry.put(key, entryMap.get(key));
                    }
                    entryList.add(googleContactEntry);
                  }
                }
                // entryList stays null when the response has no feed, and then neither contacts
                // nor the analytics event are produced.
                if (entryList != null) {
                  List<OutboxMessage> contacts = new ArrayList<>();
                  for (GoogleContactEntry entry : entryList) {
                    List<String> emails = entry.getEmails();
                    List<String> numbers = entry.getPhones();

                    String firstname = entry.getFirstName();
                    String lastname = entry.getLastName();

                    // Entries with neither email nor phone are skipped. For the others, each email
                    // that buildSyncContact accepts adds one contact with the entry's first and
                    // last name.
                    if (emails.isEmpty() && numbers.isEmpty()) {
                      continue;
                    }
                    for (String email : emails) {
                      OutboxMessage contact = buildSyncContact(SOURCE_GOOGLE, firstname, lastname, email);
                      if (contact != null) {
                        contacts.add(contact);
                      }
                    }
                  }
                  // An empty result keeps the default empty list and is only logged.
                  if (!contacts.isEmpty()) {
                    user.setContacts(contacts);
                  } else {
                    Logger.info("Google contacts are empty");
                  }

                  // log analytics
                  MixpanelManager.getInstance(getContext())
                      .logEvent(new GrowEvent(GrowEvent.GrowAction.CONNECT_CONTACTS, GrowEvent.GrowSource.GOOGLE));
                }
              }

            } catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException userRecoverableException) {
              // Unable to authenticate, but the user can fix this:
              // forward the user to the recovery activity.
              Logger.error("Error!", userRecoverableException);
              // UserRecoverableAuthIOException extends IOException, so it must be caught before
              // the general IOException clause. Its intent leads into the same
              // REQUEST_RECOVER_AUTH path.
              Intent intent = userRecoverableException.getIntent();
              startActivityForResult(intent, REQUEST_RECOVER_AUTH);
            } catch (IOException exception) {
              Logger.error("Error!", exception);
            }

            return user;
          }
        })
        .doOnNext(new Action1<SyncUser2>() {
          @Override
          public void call(SyncUser2 syncUser) {

            // Runs on the network scheduler before delivery to the main thread, so saving happens
            // off the UI thread.
            contactSyncRepository.saveContacts(syncUser.getContacts());
            EventBus.getInstance().post(new InviteActionDefault());
          }
        })
        .subscribeOn(RemoteRepository.networkScheduler)
        .cache()
        .observeOn(AndroidSchedulers.mainThread());

    // On success the progress bar stays visible for updateUploadProgress to drive; only errors
    // hide it here.
    subscriptions.add(observable.subscribe(new LoggingSubscriber<SyncUser2>(this, "Google contacts") {
      @Override
      public void onError(Throwable e) {
        super.onError(e);
        hideProgress();
      }
    }));


  }

  /**
   * Posted through runOnUiThread so that any thread can call it, and skipped when the fragment has
   * no activity. The bar is reset to 0 only when the container was hidden, so a bar already
   * showing keeps its value.
   */
  private void showProgress() {
    if (getBaseActivity() != null) {
      getBaseActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (progressContainer.getVisibility() == View.GONE) {
            progressBar.setProgress(0);
            progressContainer.setVisibility(View.VISIBLE);
          }
        }
      });
    }
  }

  private void hideProgress() {
    if (getBaseActivity() != null) {
      getBaseActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
            // Hides the container at once, without the 2000 ms delay used after a finished
            // animation.
            progressContainer.setVisibility(View.GONE);
        }
      });
    }
  }

  /**
   * Set in onCreateView and handed to the bar by updateUploadProgress.
   */
  private AnimateHorizontalProgressBar.AnimateProgressListener progressListener;

  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Code 5 is the one startPhoneImport passes to requestPermissions; any other code is ignored
    // here.
    switch (requestCode) {
      case 5: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          loadPhoneContacts(getContext());
        }
        return;
      }
    }
  }

  @SuppressLint("UseSparseArrays")
  public void loadPhoneContacts(Context context) {
    final ContactSyncRepository contactSyncRepository = ContactSyncRepository.getInstance(context);
    int permission = android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);

    if (permission == PackageManager.PERMISSION_GRANTED) {

      showProgress();

      // log analytics
      MixpanelManager.getInstance(context)
          .logEvent(new GrowEvent(GrowEvent.GrowAction.CONNECT_CONTACTS, GrowEvent.GrowSource.PHONE));

      // subscribeOn applies to the whole upstream wherever it sits in the chain, so the content
      // resolver queries and the saving in doOnNext run on Schedulers.io().
      Observable<SyncUser2> observable = Observable.just(context)
          .subscribeOn(Schedulers.io())
          .map(new Func1<Context, SyncUser2>() {
            @Override
            public SyncUser2 call(Context context) {
              ContentResolver contentResolver = context.getContentResolver();
              Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                  null, null, null, null);
              SyncUser2 contactResponse = new SyncUser2();
              contactResponse.setSource(SOURCE_PHONE);

              List<OutboxMessage> contacts = new ArrayList<>();
              if (cursor != null) {
                while (cursor.moveToNext()) {

                  // The contact _ID is the selection argument of the three per-contact queries
                  // below.
                  String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                  String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                  String firstname = null;
                  String lastname = null;
                  Map<Integer, String> emailMap = new HashMap<>();
                  Map<Integer, String> phoneMap = new HashMap<>();

                  // Only StructuredName rows of this contact are read. A name pair is taken only
                  // when both the given and family names are non-blank, and a later such row
                  // overwrites an earlier one. Example: rows (A, blank) then (A, B) give firstname
                  // A and lastname B; with no full pair, both stay null.
                  Cursor nameCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                      ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = '"
                          + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' AND "
                          + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?",
                      new String[]{id}, null);

                  if (nameCursor != null) {
                    while (nameCursor.moveToNext()) {
                      String localFirstname = nameCursor.getString(
                          nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                      String localLastname = nameCursor.getString(
                          nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                      if (StringUtils.isNotBlank(localFirstname) && StringUtils.isNotBlank(localLastname)) {
                        Log.e(name + "(firstName, lastName)", localFirstname + "," + localLastname);
                        firstname = localFirstname;
                        lastname = localLastname;
                      }
                    }
                    nameCursor.close();
                  }

                  Cursor emailCursor = contentResolver.query(
                      ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                      null,
                      ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                      new String[]{id}, null);

                  if (emailCursor != null) {
                    while (emailCursor.moveToNext()) {
                      String emailValue = emailCursor.getString(
                          emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                      int emailType = emailCursor.getInt(
                          emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                      if (emailValue != null) {
                        // Keyed by email type, so two addresses of the same type keep only the
                        // later one. Example: two work addresses leave one entry, while a home and
                        // a work address leave two.
                        emailMap.put(emailType, emailValue);
                      }
                    }
                    emailCursor.close();
                  }

                  // HAS_PHONE_NUMBER is read as a string and parsed, and phones are queried only
                  // when it is above 0.
                  if (Integer.parseInt(
                      cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    Cursor pCur = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{id}, null);

                    if (pCur != null) {
                      while (pCur.moveToNext()) {
                        int phoneType = pCur.getInt(
                            pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phoneNo = pCur.getString(
                            pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // Keyed by phone type like the emails, so a later number of one type
                        // replaces an earlier one.
                        phoneMap.put(phoneType, phoneNo);
                      }

                      pCur.close();
                    }
                  }

                  // Each stored email that buildSyncContact accepts adds one contact with the name
                  // pair found above.
                  for (String email : emailMap.values()) {
                    OutboxMessage message = buildSyncContact(SOURCE_PHONE, firstname, lastname, email);
                    if (message != null) {
                      contacts.add(message);
                    }
                  }
                }
                // The main cursor is closed after the loop; each sub-cursor is closed inside the
                // loop for its contact.
                cursor.close();
              }
              contactResponse.setContacts(contacts);
              return contactResponse;
            }

          })
          .doOnNext(new Action1<SyncUser2>() {
            @Override
            public void call(SyncUser2 syncUser) {
              // Saving and posting happen on the io thread, before the result moves to the main
              // thread.
              contactSyncRepository.saveContacts(syncUser.getContacts());
              EventBus.getInstance().post(new InviteActionDefault());
            }
          })
          .cache().observeOn(AndroidSchedulers.mainThread());

      // As on the Google path, only an error hides the progress bar.
      subscriptions.add(observable.subscribe(new LoggingSubscriber<SyncUser2>(this, "Contacts subscriber") {
        @Override
        public void onError(Throwable e) {
          super.onError(e);
          hideProgress();
        }
      }));
    } else {
      // Without the permission nothing is imported, and only the permission code is logged.
      Logger.info("Reading contacts from device failed because permission had code: {}", permission);
    }
  }

  /**
   * One Slack list as a batch of contacts with source SLACK; guests and deleted accounts are
   * skipped.
   */
  public static SyncUser2 slackSyncUser(Context context, SlackUserListMain slackUserListMain) {

    // log analytics
    MixpanelManager.getInstance(context)
        .logEvent(new GrowEvent(GrowEvent.GrowAction.CONNECT_CONTACTS, GrowEvent.GrowSource.SLACK));

    SyncUser2 user = new SyncUser2();
    user.setSource(SOURCE_SLACK);

    List<OutboxMessage> contacts = new ArrayList<>();
    // Each remaining user can add one contact from the profile email and one from the profile
    // phone, each only when buildSyncContact accepts the value. Accepted contacts are copied
    // through toBuilder with the Slack username and the profile image URL added.
    for (SlackUser slackUser : slackUserListMain.getUsers()) {
      if (slackUser.isGuest() || slackUser.isDeleted()) {
        continue;
      }

      String firstname = slackUser.getProfile().getFirstName();
      String lastname = slackUser.getProfile().getLastName();
      OutboxMessage email = buildSyncContact(SOURCE_SLACK, firstname,
          lastname, slackUser.getProfile().getEmail());
      if (email != null) {
        contacts.add(email.toBuilder()
            .setSlack(slackUser.getSlackUsername())
            .setLargePictureUrl(slackUser.getProfile().getImage())
            .build());
      }
      OutboxMessage phone = buildSyncContact(SOURCE_SLACK, firstname,
          lastname, slackUser.getProfile().phone());
      if (phone != null) {
        contacts.add(phone.toBuilder()
            .setSlack(slackUser.getSlackUsername())
            .setLargePictureUrl(slackUser.getProfile().getImage())
            .build());
      }
    }
    user.setContacts(contacts);
    return user;
  }

  /**
   * Builds a contact only when StringUtils.isEmail accepts the value, storing the value trimmed;
   * otherwise it returns null, so every caller checks for null. The source and both names are
   * copied unchanged and may be null.
   */
  @Nullable
  public static OutboxMessage buildSyncContact(@NonNull String source,
      @Nullable String firstname,
      @Nullable String lastname,
      @Nullable String email) {
    if (StringUtils.isEmail(email)) {
      return OutboxMessage.builder()
          .setSource(source)
          .setFirstname(firstname)
          .setLastname(lastname)
          .setEmail(email.trim())
          .build();
    } else {
      return null;
    }

  }

  /**
   * Started by the user, so a signed-out user is sent to the Slack auth screen.
   */
  public void startSlackImport() {
    fetchSlackContacts(true);
  }


  /**
   * When signed out, the Slack auth activity is started for a result if showUI is true, and
   * nothing happens if it is false. When signed in, progress is shown and SlackAuthManager loads
   * the user list with the stored token; the list arrives through observeUserList in
   * subscribeSlackUserList. An IOException from these calls is only logged.
   */
  private void fetchSlackContacts(boolean showUI) {
    try {
      if (SlackAuthManager.getInstance().isSignedOut(getContext())) {
        if (showUI) {
          SlackAuthActivity.startForResult(getBaseActivity(), 420);
        }

      } else {
        showProgress();
        SlackAuthManager.getInstance().loadUserList(getContext(), SlackAuthManager.getToken(getContext()));
      }
    } catch (IOException e) {
      Logger.error("Failed to get slack contacts", e);
    }
  }

  /**
   * Displays the filtered helpful and invite employees with two fixed spacer rows. Position 0 is a
   * spacer, positions 1 to h are helpful users, h+1 is a spacer, and the invite users follow,
   * where h is the filtered helpful count. Example: h = 2 with 3 invite users gives 7 rows: 0
   * spacer, 1 and 2 helpful, 3 spacer, 4 to 6 invite. The adapter also supplies sticky header ids
   * and views, and the letters for the fast scroller.
   */
  class InviteListAdapter extends RecyclerView.Adapter
      implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter, FastScrollRecyclerView.SectionedAdapter {

    /**
     * Header id of the helpful section; the invite section uses TYPE_HEADER + 1.
     */
    private static final int TYPE_HEADER = 1;

    private LayoutInflater inflater;
    /**
     * The full sorted lists come from setEmployees. Positions index into the filtered lists, which
     * filter rebuilds.
     */
    List<Employee> helpfulUsers;
    List<Employee> inviteUsers;
    List<Employee> filteredHelpfulUsers;
    List<Employee> filteredInviteUsers;

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
      return createHeaderViewHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateHeaderViewHolder returns an InviteOtherViewHolder in every
      // case.
      bindHeaderViewHolder((InviteOtherViewHolder) holder, position);
    }

    InviteListAdapter(Context context) {
      inflater = LayoutInflater.from(context);
      helpfulUsers = new ArrayList<>();
      inviteUsers = new ArrayList<>();
      filteredHelpfulUsers = new ArrayList<>();
      filteredInviteUsers = new ArrayList<>();
      // The stable ids come from getItemId below.
      setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {

      // The index math mirrors getItemViewType: helpful rows map position p to index p - 1, and
      // invite rows map it to p - h - 2. Example: with h = 2, position 5 is invite index 1. Both
      // spacer rows get the hash of the name EMPTY_ITEM.
      int helpfulSize = filteredHelpfulUsers.size();

      int itemType = getItemViewType(position);
      long stableId;
      if (itemType == ListItemType.EMPTY_ITEM.ordinal()) {
        stableId = ListItemType.EMPTY_ITEM.name().hashCode();

      } else if (itemType == ListItemType.HELPFUL_USER_ITEM.ordinal()) {
        stableId = filteredHelpfulUsers.get(position - 1).getId().hashCode();

      } else if (itemType == ListItemType.INVITE_USER_ITEM.ordinal()) {
        stableId = filteredInviteUsers.get(position - helpfulSize - 2).getId().hashCode();

      } else {
        throw new RuntimeException("Invalid position!");
      }
      return stableId;
    }

    @Override
    public int getItemCount() {
      // Adds the two spacer rows, so the count is at least 2 even with no employees.
      return filteredHelpfulUsers.size() + filteredInviteUsers.size() + 2;
    }

    @Override
    public long getHeaderId(int position) {

      int helpfulSize = filteredHelpfulUsers.size();

      long sectionType;
      // Positions where p - 1 < h take header 1, and the rest take header 2. Example: with h = 2,
      // positions 0 to 2 share the helpful header, and the spacer at 3 starts the invite header.
      if (inviteAdapter.getItemCount() == 0 || (position - 1) < helpfulSize) {
        sectionType = TYPE_HEADER;
      } else {
        sectionType = TYPE_HEADER + 1;
      }
      return sectionType;
    }

    /**
     * Every sticky header uses the invite_list_item_header layout with an InviteOtherViewHolder.
     */
    public InviteOtherViewHolder createHeaderViewHolder(ViewGroup parent) {
      View view = inflater.inflate(R.layout.invite_list_item_header, parent, false);
      return new InviteOtherViewHolder(view);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {

      int helpfulSize = filteredHelpfulUsers.size();

      String sectionTitle = "";
      // Positions 0 and 1, and any position at or beyond the item count, give an empty title.
      if (position <= 1 || position >= inviteAdapter.getItemCount()) {
        return sectionTitle;
      }

      int itemType = getItemViewType(position);
      if (itemType == ListItemType.HELPFUL_USER_ITEM.ordinal()) {
        String name = ContactUtils.getDisplayName(filteredHelpfulUsers.get(position - 1));
        // Phone-like names give # and other names give their first letter in upper case. The
        // spacer at h + 1 matches neither branch and stays empty.
        sectionTitle = StringUtils.isPhoneNumber(name) ? "#" : name.substring(0, 1).toUpperCase();

      } else if (itemType == ListItemType.INVITE_USER_ITEM.ordinal()) {
        String name = ContactUtils.getDisplayName(filteredInviteUsers.get(position - helpfulSize - 2));
        sectionTitle = StringUtils.isPhoneNumber(name) ? "#" : name.substring(0, 1).toUpperCase();
      }

      return sectionTitle;
    }

    public void bindHeaderViewHolder(InviteOtherViewHolder holder, int position) {
      int helpfulSize = filteredHelpfulUsers.size();
      // Same split as getHeaderId(int): headers before the second fixed row take the helpful section texts.
      if ((position - 1) < helpfulSize) {
        holder.bind(getString(R.string.helpful_people_title), getString(R.string.helpful_people_biline));
      } else {
        holder.bind(getString(R.string.invite_people_title), getString(R.string.invite_people_biline));
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      // Helpful and invite rows share one layout and one holder class; only bind() tells them
      // apart, through the employee.
      RecyclerView.ViewHolder viewHolder;
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());

      // viewType is a ListItemType ordinal as returned by getItemViewType(int).
      switch (ListItemType.values()[viewType]) {

        case EMPTY_ITEM:
          View emptyView = inflater.inflate(R.layout.invite_list_empty_layout, parent, false);
          viewHolder = new EmptyViewHolder(emptyView);
          break;

        case HELPFUL_USER_ITEM:
          View helpfulUserView = inflater.inflate(R.layout.invite_list_item_layout, parent, false);
          viewHolder = new InviteListViewHolder(helpfulUserView);
          break;

        case INVITE_USER_ITEM:
          View inviteView = inflater.inflate(R.layout.invite_list_item_layout, parent, false);
          viewHolder = new InviteListViewHolder(inviteView);
          break;

        default:
          throw new RuntimeException("Invalid viewtype in InvitesFragment recycler view!");
      }

      return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
      int helpfulSize = filteredHelpfulUsers.size();

      // Example with h = 2: positions 0 and 3 are EMPTY_ITEM, 1 and 2 are HELPFUL_USER_ITEM, and 4
      // onward are INVITE_USER_ITEM. With h = 0, positions 0 and 1 are both spacers.
      if (position == 0 || (position - 1) == helpfulSize) {
        return ListItemType.EMPTY_ITEM.ordinal();
      } else if ((position - 1) < helpfulSize) {
        return ListItemType.HELPFUL_USER_ITEM.ordinal();
      } else {
        return ListItemType.INVITE_USER_ITEM.ordinal();
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

      int helpfulSize = filteredHelpfulUsers.size();
      // Spacer rows have nothing to bind.
      if (position != 0 && (position - 1) != helpfulSize) {
        if ((position - 1) < helpfulSize) {
          Employee employee = filteredHelpfulUsers.get(position - 1);
          ((InviteListViewHolder) holder).bind(employee);
        } else {
          Employee employee = filteredInviteUsers.get(position - helpfulSize - 2);
          ((InviteListViewHolder) holder).bind(employee);
        }
      }

    }

    @OnClick(R.id.add_contacts_button)
    void addContactsClicked() {
      // Opens the same dialog as the fragment's clickedConnect.
      showInviteActionDialog();
    }

    /**
     * Rebuilds all four lists from the results. The filtered lists become full copies, so search
     * text entered earlier is not reapplied until the next text change.
     */
    void setEmployees(List<Employee> results) {
      helpfulUsers.clear();
      inviteUsers.clear();
      filteredInviteUsers.clear();
      filteredHelpfulUsers.clear();

      String currentUserId = PreferenceUtils.getCurrentUserId(getContext());

      for (Employee employee : results) {

        // The current user and support addresses are dropped here as well, as loadDirectory
        // already does.
        if (employee.getId().equals(currentUserId) || ContactUtils.getSupportEmails().contains(employee.getEmail())) {
          continue;
        }

        // Inside InviteActivity, non-helpful employees fill the first section and helpful ones are
        // left out, so the second section stays empty. Otherwise helpful users go first and
        // everyone else goes to the invite section.
        if (launchedFromInvite) {
          if (!employee.isHelpfulUser()) {
            helpfulUsers.add(employee);
          }
        } else {
          if (employee.isHelpfulUser() && !ContactUtils.getSupportEmails().contains(employee.getEmail())) {
            helpfulUsers.add(employee);
          } else {
            inviteUsers.add(employee);
          }
        }
      }

      // Both sections are sorted case-insensitively by display name.
      Collections.sort(helpfulUsers, createNameComparator());
      Collections.sort(inviteUsers, createNameComparator());

      filteredHelpfulUsers.addAll(helpfulUsers);
      filteredInviteUsers.addAll(inviteUsers);

      notifyDataSetChanged();
    }

    /**
     * Blank or null text restores the full lists. Otherwise each section keeps, in its sorted
     * order, the employees whose display name SearchUtils.matchesAllWords accepts for the text.
     */
    void filter(String filterText) {

      // clear all data
      filteredHelpfulUsers.clear();
      filteredInviteUsers.clear();

      if (StringUtils.isNullOrBlank(filterText)) {
        // default data
        filteredHelpfulUsers.addAll(helpfulUsers);
        filteredInviteUsers.addAll(inviteUsers);

      } else {
        // filter the original data
        for (Employee employee : helpfulUsers) {
          if (SearchUtils.matchesAllWords(filterText, getDisplayName(employee))) {
            filteredHelpfulUsers.add(employee);
          }
        }

        for (Employee employee : inviteUsers) {
          if (SearchUtils.matchesAllWords(filterText, getDisplayName(employee))) {
            filteredInviteUsers.add(employee);
          }
        }
      }

      // A full refresh is used because rows can move between positions and the spacer position
      // shifts with h.
      notifyDataSetChanged();
    }

    private Comparator<Employee> createNameComparator() {
      return new Comparator<Employee>() {
        @Override
        public int compare(Employee e1, Employee e2) {
          String name1 = getDisplayName(e1);
          String name2 = getDisplayName(e2);
          // Employees without a name are sorted by their email or formatted phone, mixed in with
          // real names.
          return name1.compareToIgnoreCase(name2);
        }
      };
    }

    /**
     * Returns the full name unless ContactUtils.hasNoName is true; then the email, then the
     * formatted phone, and the empty string when all are blank.
     */
    private String getDisplayName(Employee employee) {
      String name = "";
      if (ContactUtils.hasNoName(employee)) {
        if (StringUtils.isNotBlank(employee.getEmail())) {
          name = employee.getEmail();
        } else if (StringUtils.isNotBlank(employee.getPhone())) {
          name = StringUtils.formatPhoneIfValid(employee.getPhone());
        }
      } else {
        name = ContactUtils.getFullName(employee);
      }
      return name;
    }

    /**
     * Returns the email when present and different from the title; otherwise the formatted phone
     * when non-blank and different; otherwise the empty string. Example: an employee shown by
     * email who has a phone gets the formatted phone.
     */
    private String getSubtitle(Employee employee) {
      String title = getDisplayName(employee);
      String subtitle = StringUtils.formatPhoneIfValid(employee.getPhone());
      if (StringUtils.isNotBlank(employee.getEmail()) && !title.equals(employee.getEmail())) {
        subtitle = employee.getEmail();
      } else if (StringUtils.isNotBlank(subtitle) && !title.equals(subtitle)) {
        if (!title.equals(subtitle)) {
          // already set
        } else {
          subtitle = "";
        }
      } else {
        subtitle = "";
      }
      return subtitle;
    }

    /**
     * Header row holder; bind() sets its title and biline.
     */
    class InviteOtherViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.title) CustomFontTextView title;
      @BindView(R.id.biline) CustomFontTextView bilineTextView;

      InviteOtherViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }

      void bind(String titleText, String subtitle) {
        this.title.setText(titleText);
        this.bilineTextView.setText(subtitle);
      }
    }

    /**
     * Row holder for both sections; the click handlers act on the employee set in bind().
     */
    class InviteListViewHolder extends RecyclerView.ViewHolder {

      private Employee employee;

      @BindView(R.id.invite_list_item_container) ViewGroup container;
      @BindView(R.id.invite_list_item_title) CustomFontTextView itemTitle;
      @BindView(R.id.invite_list_item_subtitle) CustomFontTextView itemSubtitle;
      @BindView(R.id.invite_list_invite_button) CustomFontTextView inviteButton;
      @BindView(R.id.profile_image) ImageView profileImageView;

      InviteListViewHolder(View root) {
        super(root);
        ButterKnife.bind(this, root);
      }

      public void bind(Employee employee) {
        this.employee = employee;

        String email = employee.getEmail();
        String phone = employee.getPhone();

        itemTitle.setText(getDisplayName(employee));
        String title = itemTitle.getText().toString();
        // The subtitle shows the email when it differs from the shown title, else the raw phone
        // when that differs, and is hidden otherwise. Example: a nameless employee titled by email
        // shows the phone below it.
        if (StringUtils.isNotBlank(email) && !title.equals(email)) {
          itemSubtitle.setVisibility(View.VISIBLE);
          itemSubtitle.setText(email);
        } else if (StringUtils.isNotBlank(phone) && !title.equals(phone) && !title.equals(email)) {
          itemSubtitle.setVisibility(View.VISIBLE);
          itemSubtitle.setText(phone);
        } else {
          itemSubtitle.setVisibility(View.GONE);
        }

        // Helpful users show a circular photo loaded by Glide, with a circle avatar built from the
        // employee id as the placeholder; everyone else gets the invite button.
        if (employee.isHelpfulUser()) {
          inviteButton.setVisibility(View.GONE);

          profileImageView.setVisibility(View.VISIBLE);
          com.bumptech.glide.Glide.with(getContext())
              .load(employee.getLarge_pictureUrl())
              .apply(new com.bumptech.glide.request.RequestOptions().placeholder(AvatarFactory.createCircleAvatar(getContext(),
                  this,
                  employee.getId())).centerCrop().circleCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
              .into(profileImageView);

        } else {
          profileImageView.setVisibility(View.GONE);
          inviteButton.setVisibility(View.VISIBLE);

          // An invited employee gets grey text, the active background, the Invited label and a
          // button that is not clickable. Others get the helpful theme color and a clickable
          // Invite label.
          int colorId = employee.isInvited() ? R.color.gray_medium_light_light : R.color.helpful_theme;
          int buttonColor = android.support.v4.content.ContextCompat.getColor(getContext(), colorId);
          inviteButton.setTextColor(buttonColor);
          if (employee.isInvited()) {
            inviteButton.setBackgroundResource(R.drawable.invite_list_item_active_button);
            inviteButton.setText(getString(R.string.invited));
            inviteButton.setClickable(false);
          } else {
            inviteButton.setBackgroundResource(R.drawable.invite_list_item_button);
            inviteButton.setText(getString(R.string.invite));
            inviteButton.setClickable(true);
          }
        }
      }

      @OnClick(R.id.invite_cell_content_layout)
      void onInviteCellClicked() {
        // The cell and the photo both open the same profile dialog for the bound employee.
        new EmployeeProfileDialog(getActivity(), employee).show();
      }

      @OnClick(R.id.profile_image)
      void onInviteProfileImageCellClicked() {
        new EmployeeProfileDialog(getActivity(), employee).show();
      }

      @OnClick(R.id.invite_list_invite_button)
      void inviteButtonClicked() {
        // Only uninvited employees go further; for invited ones the button is also not clickable.
        if (!employee.isInvited()) {
          Analytics.sendInvite(getActivity().getApplicationContext(), employee.getId());

          // An SMS intent is opened only for employees who have a phone and no email; the server
          // invite below is sent in every case.
          if (StringUtils.isNullOrBlank(employee.getEmail()) && StringUtils.isNotBlank(employee.getPhone())) {
            String firstname = employee.getFirstname();
            String message;
            if (StringUtils.isNullOrBlank(firstname)) {
              message = getString(R.string.text_invite);
            } else {
              // With a first name, the text_invite_name_format string is filled with it; otherwise
              // the plain text_invite string is used.
              message = String.format(getString(R.string.text_invite_name_format), firstname);
            }
            String phone = employee.getPhone();
            SmsUtils.sendSmsIntent(getActivity(), message, Collections.singletonList(phone));
          }

          // Sent on the network scheduler with results on the main thread; cache() keeps the
          // single outcome.
          Observable<Void> observable =
              ApiClients.getApiService().sendInvites(Collections.singletonList(employee.getId()))
            .subscribeOn(RemoteRepository.networkScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .cache();

          subscriptions.add(observable.subscribe(new LoggingSubscriber<Void>(this, "Invite contact") {

            @Override
            public void onNext(Void aVoid) {
              super.onNext(aVoid);
              onInviteSent(aVoid);
            }

            @Override
            public void onError(Throwable e) {
              super.onError(e);
              // On failure the invited flag is reverted and the row is redrawn at the holder's
              // current adapter position.
              employee.setInvited(false);
              inviteAdapter.notifyItemChanged(InviteListViewHolder.this.getAdapterPosition());
            }

            private void onInviteSent(Void unused) {
              ToastModel.newBuilder().text("\ud83d\udc8c Invite sent").duration(-1).build()
                  .show(getContext());
            }
          }));

          // The employee is marked invited before the request answers. Because observeOn posts
          // results to the main thread later, the revert in onError always runs after this.
          employee.setInvited(true);
          inviteAdapter.notifyItemChanged(getAdapterPosition());
        }
      }
    }

    /**
     * Holder for the spacer rows; it binds nothing.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

      EmptyViewHolder(View root) {
        super(root);
      }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // do nothing
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Null text becomes the empty string, which filter treats as no filter.
    inviteAdapter.filter(s == null ? "" : String.valueOf(s));
  }

  @Override
  public void afterTextChanged(Editable s) {
    // do nothing
  }

  /**
   * inviteAdapter is null until onCreateView. The event is posted only when PreferenceUtils says
   * the people intro should show.
   */
  public void postRefreshEvent() {
    if (inviteAdapter != null && inviteAdapter.getItemCount() > 0) {
      if (PreferenceUtils.shouldShowPeopleFtux(getActivity())) {
        EventBus.getInstance().post(new MainPageEvent());
      }
    }
  }

  /**
   * Dismissing the dialog hides the keyboard and closes the toolbar menu panel.
   */
  private void showInviteActionDialog() {
    Dialog dialog = new InviteActionDialog(getContext());
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
        KeyboardUtils.hideKeyboard(getActivity());
        toolbarMenu.setVisibility(View.GONE);
      }
    });
    dialog.show();
  }

  /**
   * For each source tag, subscribes to pages of contacts with status QUEUED, at most PAGE_LIMIT
   * per page. Every non-empty page is converted into User objects inside one SyncUser and sent
   * with syncContacts. On success the same messages are saved again with status UPLOADED, which
   * subscribeUploadProgress counts.
   */
  private void syncContactSources() {
    final ContactSyncRepository contactsRepository = ContactSyncRepository.getInstance(getContext());
    for (final String source : new String[]{SOURCE_PHONE, SOURCE_GOOGLE, SOURCE_SLACK, SOURCE_UNKNOWN}) {
      subscriptions.add(contactsRepository
          .queryContacts(source, "QUEUED", PAGE_LIMIT)
          .subscribe(new LoggingSubscriber<List<OutboxMessage>>(this, "Pages") {
            @Override
            public void onNext(List<OutboxMessage> contacts) {
              super.onNext(contacts);
              uploadPage(contacts);
            }

            private void uploadPage(final List<OutboxMessage> contacts) {
              // An empty page sends nothing.
              if (!contacts.isEmpty()) {
                SyncUser syncUser = new SyncUser();
                syncUser.setSource(source);
                List<User> users = new ArrayList<>(contacts.size());
                for (OutboxMessage message : contacts) {
                  User user = new User();
                  user.setFirstname(message.getFirstname());
                  user.setLastname(message.getLastname());
                  user.setEmail(message.getEmail());
                  user.setPhone(message.getPhone());
                  users.add(user);
                }
                syncUser.setContacts(users);

                // retry(3) resubscribes up to three times after an error, so a page gets at most
                // four attempts before the error toast appears.
                Observable<List<Employee>> observable = ApiClients.getApiService()
                    .syncContacts(Collections.singletonList(syncUser))
                    .retry(3L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .doOnNext(new Action1<List<Employee>>() {
                      // This doOnNext comes after observeOn, so markUploaded runs on the main
                      // thread.
                      @Override
                      public void call(List<Employee> employees) {
                        markUploaded(employees);
                      }

                      private void markUploaded(List<Employee> employees) {
                        // contacts.get(0) exists because empty pages never reach this point.
                        Logger.infoObject(InvitesFragment.this, "Uploaded contacts: {}", contacts.get(0));
                        List<OutboxMessage> uploadedContacts = new ArrayList<>(contacts.size());
                        for (OutboxMessage contact : contacts) {
                          // Each message of the page is rebuilt with status UPLOADED and saved
                          // again.
                          uploadedContacts.add(contact.toBuilder()
                              .setStatus("UPLOADED")
                              .build());
                        }
                        contactsRepository.saveContacts(uploadedContacts);
                      }
                    })
                    .cache();
                subscriptions.add(observable.subscribe(new LoggingSubscriber<List<Employee>>(InvitesFragment.this,
                    "Sync subscriber") {
                  @Override
                  public void onError(Throwable e) {
                    super.onError(e);
                    ToastModel.newBuilder().text("Error occurred when syncing contacts")
                        .duration(0)
                        .build()
                        .show(getContext());
                  }
                }));
              }
            }
          }));
    }
  }

  /**
   * Watches the counts for status UPLOADED, using the pair's first value as current progress and
   * the second as the maximum. While the maximum is above 0, the bar follows these values. Once
   * they are equal, the UPLOADED rows are deleted, the directory is reloaded with forceRefresh,
   * and finishWithSelection runs. Example: (30, 120) logs 0.25 and animates to 30 of 120, while
   * (120, 120) also triggers the cleanup.
   */
  private void subscribeUploadProgress() {
    final ContactSyncRepository contactSyncRepository = ContactSyncRepository.getInstance(getContext());
    subscriptions.add(contactSyncRepository.countByStatus("UPLOADED")
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new LoggingSubscriber(this, "") {
          @Override
          public void onNext(Object o) {
            // The subscriber is raw, so each emission is cast to the Pair it carries.
            android.support.v4.util.Pair<Integer, Integer> counts = (android.support.v4.util.Pair<Integer, Integer>) o;
            super.onNext(counts);
            onCountsReceived(counts);
          }

          private void onCountsReceived(android.support.v4.util.Pair<Integer, Integer> counts) {
            // A maximum of 0 leaves nothing to show, and the division in the log is skipped.
            if (counts.second > 0) {
              Logger.info("Percentage of upload: {}", (double) counts.first.intValue() / counts.second.intValue());
              updateUploadProgress(counts.first, counts.second);

              if (counts.first.intValue() == counts.second.intValue()) {
                contactSyncRepository.deleteByStatus("UPLOADED");

                loadDirectory(true);
                finishWithSelection();
              }
            }
          }
        }));
  }

  private void finishWithSelection() {
    // Finishes only inside InviteActivity after typed names were recorded; the names go back as a
    // string list extra with RESULT_OK.
    if (launchedFromInvite && selectedContactNames != null && !selectedContactNames.isEmpty()) {
      Intent data = new Intent();
      data.putStringArrayListExtra(PRE_SELECTED_USERS_KEY, selectedContactNames);
      getBaseActivity().setResult(Activity.RESULT_OK, data);
      Logger.infoObject(getContext(), "setResult OK with users: {}", selectedContactNames);
      getBaseActivity().finish();
    }
  }

  private void updateUploadProgress(int currentProgress, int maxProgress) {
    // A hidden bar restarts from 0, so its animation does not begin at an old value.
    if (progressContainer.getVisibility() == View.GONE) {
      progressBar.setProgress(0);
    }

    // The container appears only once some progress exists; progress 0 leaves its visibility as it
    // was.
    if (currentProgress > 0) {
      progressContainer.setVisibility(View.VISIBLE);
    }
    Logger.info("Max {}, Current: {}", maxProgress, currentProgress);
    // Any running animation is cancelled before the new maximum is set, and the bar then animates
    // to the new value.
    progressBar.cancelAnimation();
    progressBar.setMax(maxProgress);
    progressBar.setProgressWithAnim(currentProgress);
    progressBar.setAnimateProgressListener(progressListener);
  }
}
