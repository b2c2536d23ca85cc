/*
 * Lets the user choose people to add to a conversation from the employee directory, a typed email
 * address, or contacts imported from the phone, a Google account or Slack. Chosen recipients
 * appear both as rows marked in an AddGroupMembersAdapter and as tokens in the SendToTextView, and
 * syncSearchTokens and the token listener keep the two in step. The event-bus subscription,
 * directory loading and token listener are set up in onResume, and onPause ends the event-bus
 * subscription and clears the shared subscriptions. The Google helper and the Slack subscriptions
 * are created in onStart, and onStop ends the Slack subscriptions. Each import reads its contacts
 * off the main thread and saves them through ContactSyncRepository, then syncPendingContacts
 * uploads the queued ones for each source and adds the returned employees to the list. On Add, the
 * selection updates or creates a group on the server, or goes back to the calling activity as a
 * list of IDs.
 */
package com.lorrera.app.video.info;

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
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.lorrera.app.BaseActivity;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.analytics.GrowEvent;
import com.lorrera.app.analytics.MixpanelManager;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bucket.ContactSyncRepository;
import com.lorrera.app.bucket.OutboxMessage;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.cache.Directory;
import com.lorrera.app.cache.SimpleCache;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.FindUsersEvent;
import com.lorrera.app.events.RecipientSelectedEvent;
import com.lorrera.app.events.RecipientsUpdatedEvent;
import com.lorrera.app.events.ShareSheetEvent;
import com.lorrera.app.invite.InviteActionDialog;
import com.lorrera.app.invite.SendToInviteActionDialog;
import com.lorrera.app.invite.action.InviteActionHolder;
import com.lorrera.app.mainpage.pages.ContactsImporter;
import com.lorrera.app.mainpage.pages.InvitesFragment;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.GoogleContactEntry;
import com.lorrera.app.models.SyncUser;
import com.lorrera.app.models.SyncUser2;
import com.lorrera.app.models.User;
import com.lorrera.app.models.VideoGroup;
import com.lorrera.app.slack.SlackAuthActivity;
import com.lorrera.app.slack.SlackAuthManager;
import com.lorrera.app.slack.models.SlackUserListMain;
import com.lorrera.app.thread.ThreadActivity;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.KeyboardUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.SendToTextView;
import com.lorrera.app.video.recipient.AddGroupMembersAdapter;
import com.lorrera.app.video.recipient.RecipientItem;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AddPeopleActivity extends BaseActivity {

  /**
   * Intent extra with the conversation to add people to; when it is absent, threadId stays null
   * and onAddClicked returns the selection instead of calling the server.
   */
  private static final String THREAD_ID_EXTRA = "THREAD_ID";
  /**
   * Intent extra read in onCreate; an intent without it is treated as a group thread.
   */
  private static final String IS_GROUP_THREAD_EXTRA = "IS_GROUP_THREAD";

  /**
   * Key of the String ArrayList that onAddClicked puts in the result intent when no thread ID was
   * given.
   */
  public static final String SELECTED_IDS_EXTRA = "selected_ids";
  /**
   * Request code used by start, so the caller's onActivityResult can recognise the RESULT_OK reply
   * that carries SELECTED_IDS_EXTRA.
   */
  public static final int REQUEST_ADD_PEOPLE = 33;
  /**
   * Used when loadGoogleContacts launches a Google recovery intent; when that result arrives,
   * onActivityResult loads the contacts again for the account the helper holds.
   */
  private static final int REQUEST_REAUTHORIZE = 22;
  /**
   * Request code of the Google sign-in intent started by connectGoogleAccount and handled in
   * onActivityResult.
   */
  private static final int REQUEST_GOOGLE_ACCOUNT = 12;

  /**
   * Holds the recipient rows plus the selected and pending ID sets that every selection method
   * reads; it is created in onDataReady, so those methods depend on that having run first.
   */
  protected AddGroupMembersAdapter adapter;
  /**
   * Sticky-header decoration built on the adapter; onDataReady adds it to the list as an item
   * decoration, while the adapter itself is set as the list's adapter.
   */
  private ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration wrapperAdapter;
  /**
   * Exists only between onResume and onPause; onPause ends it and sets it back to null.
   */
  private Subscription eventBusSubscription;

  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;

  @BindView(R.id.member_search_view)
  SendToTextView searchInputView;

  @BindView(R.id.add_button)
  TextView addButton;

  @BindView(R.id.type_valid_email)
  ViewGroup typeValidEmailFooter;

  @BindView(R.id.add_email_footer)
  ViewGroup addEmailFooter;

  /**
   * Null when the screen was opened through start; this switches onAddClicked from server calls to
   * returning a result, and it also turns off the member filtering in onResume.
   */
  private String threadId;
  private boolean isGroupThread;
  /**
   * Created again in each onStart; onActivityResult and connectGoogleAccount use whichever
   * instance is current.
   */
  private ContactsImporter googleAccountHelper;
  /**
   * Created in onStart and cleared in onPause; clear, unlike unsubscribe, leaves the composite
   * usable, so subscriptions added after a pause and resume are still kept here.
   */
  private CompositeSubscription subscriptions;
  /** The Slack token and user-list subscriptions, made in onStart and released in onStop. */
  private CompositeSubscription slackSubscriptions;
  /**
   * Assigned in onResume each time the screen resumes, and passed to the search view there.
   */
  private com.tokenautocomplete.TokenCompleteTextView.TokenListener<RecipientItem> tokenListener;

  /**
   * Opens the picker with no thread for a result, so the IDs chosen come back to the caller's
   * onActivityResult under REQUEST_ADD_PEOPLE.
   */
  public static void start(Activity activity, boolean isGroupThread) {
    Intent intent = new Intent(activity, AddPeopleActivity.class);
    intent.putExtra(IS_GROUP_THREAD_EXTRA, isGroupThread);
    activity.startActivityForResult(intent, REQUEST_ADD_PEOPLE);
  }

  /**
   * Opens the picker for an existing thread with startActivity, so no result is returned;
   * onAddClicked then updates or creates the group itself and closes the screen.
   */
  public static void startForThread(Activity activity, @NonNull String threadId, boolean isGroupThread) {
    Intent intent = new Intent(activity, AddPeopleActivity.class);
    intent.putExtra(IS_GROUP_THREAD_EXTRA, isGroupThread);
    intent.putExtra(THREAD_ID_EXTRA, threadId);
    activity.startActivity(intent);
  }

  /**
   * Builds the adapter and wires the list; the selection, filter and event code all depend on the
   * adapter this creates.
   */
  @Override
  protected void onDataReady() {
    adapter = new AddGroupMembersAdapter(this);
    wrapperAdapter = new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(adapter, true);

    // A local lookup of the same R.id.recycler_view that the bound field refers to; this method
    // works only with the local variable.
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    LinearLayoutManager layoutManager =
        new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    recyclerView.setAdapter(adapter);
    // A negative index tells RecyclerView to add the decoration at the end of its list of
    // decorations.
    recyclerView.addItemDecoration(wrapperAdapter, -2);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    Logger.infoObject(this, "onActivityResult: request: {} result: {}", requestCode, resultCode);
    // The helper turns the sign-in result into an account and calls back, and the contact import
    // for that account starts from there.
    if (requestCode == REQUEST_GOOGLE_ACCOUNT) {
      googleAccountHelper.handleSignInResult(this, data, new ContactsImporter.AccountCallback() {
        @Override
        public void onAccountReceived(@NonNull Account account) {
          loadGoogleContacts(account);
        }
      });
    } else if (requestCode == REQUEST_REAUTHORIZE) {
      Logger.info("Reauthorize!");
      Account account = googleAccountHelper.getAccount();
      if (account != null) {
        loadGoogleContacts(account);
      } else {
        Logger.infoObject(this, "Null google account");
      }
    } else if (requestCode == 420) {
      // Auth with Slack
      if (Activity.RESULT_OK == resultCode) {
        Logger.info("Received slack token!");
        // On success the temporary token is exchanged by requestToken; the token subject
        // subscribed in onStart then calls loadSlackContacts(false) to fetch the user list.
        String code = data.getStringExtra("slack_temp_token");
        SlackAuthManager.getInstance().requestToken(this, code);
      } else {
        // A cancelled or failed Slack sign-in shows no list, so only the loading overlay is
        // removed.
        hideLoadingOverlay();
      }
    }
  }

  /**
   * Runs after the selection grows; it refreshes the tokens and the Add button, and the collection
   * passed in is not read.
   */
  protected void onSelectionAdded(Collection<String> ids) {
    syncSearchTokens();
    updateAddButton();
  }

  /**
   * Runs the same two refresh steps as onSelectionAdded; the event handler calls both in turn.
   */
  protected void onSelectionRemoved(Collection<String> ids) {
    syncSearchTokens();
    updateAddButton();
  }

  /**
   * Dims the Add button when nothing is selected or pending. For example, 0 selected and 0 pending
   * gives 0.3 alpha, while 1 selected or 1 pending gives full opacity. Only the alpha changes, so
   * the button still receives clicks.
   */
  private void updateAddButton() {
    Logger.info("Update Snackbar: selectedEmployees count: {}", adapter.getSelectedIds().size());
    Logger.info("Update Snackbar: selected group count: {}", adapter.getPendingIds().size());

    int selectedCount = adapter.getSelectedIds().size();
    int pendingCount = adapter.getPendingIds().size();
    if (selectedCount == 0 && pendingCount == 0) {
      addButton.setAlpha(0.3f);
    } else {
      addButton.setAlpha(1);
    }
  }

  private void updateEmailFooters() {
    String search = searchInputView.getText().toString().replace(",", "").trim();

    if (adapter.getItemCount() == 0 && search.length() > 0
        && adapter.getPendingIds().size() == 0) {
      // A valid address offers the add-email footer, which pairs with addTypedEmail on Enter; any
      // other text asks for a valid email.
      if (StringUtils.isEmail((CharSequence) search)) {
        typeValidEmailFooter.setVisibility(View.GONE);
        addEmailFooter.setVisibility(View.VISIBLE);
      } else {
        typeValidEmailFooter.setVisibility(View.VISIBLE);
        addEmailFooter.setVisibility(View.GONE);
      }
      recyclerView.setVisibility(View.GONE); 
    } else {
      recyclerView.setVisibility(View.VISIBLE); 
      typeValidEmailFooter.setVisibility(View.GONE);
      addEmailFooter.setVisibility(View.GONE);
    }
  }

  /**
   * Makes the search view's tokens match the adapter's selection. Pending IDs take priority: when
   * any are pending, only pending recipients become tokens and selected ones are ignored;
   * otherwise the selected recipients are used. Only recipients currently in the adapter's list
   * can become tokens.
   */
  private void syncSearchTokens() {
    List<RecipientItem> recipients = adapter.getRecipients();
    List<RecipientItem> selectedRecipients = new ArrayList<>();
    if (adapter.getPendingIds().size() > 0) {
      for (RecipientItem recipient : recipients) {
        if (adapter.getPendingIds().contains(recipient.getId())) {
          selectedRecipients.add(recipient);
        }
      }
    } else {
      for (RecipientItem recipient : recipients) {
        if (adapter.getSelectedIds().contains(recipient.getId())) {
          selectedRecipients.add(recipient);
        }
      }
    }

    // IDs of the recipients that should end with a token, used to test each existing token.
    Set<String> selectedIds = new HashSet<>();
    for (RecipientItem item : selectedRecipients) {
      selectedIds.add(item.getId());
    }

    // Despite its name, this list collects tokens whose recipient should no longer have a token,
    // and they are removed further down. Example: the selected recipients are A and B and the
    // tokens are B and C; selectedIds is {A, B}, so C is collected.
    List<RecipientItem> recipientItemsToAdd = new ArrayList<>();
    for (int index=0; index<searchInputView.getObjects().size(); index++) {
      RecipientItem object = searchInputView.getObjects().get(index);
      if (!selectedIds.contains(object.getId())) {
        recipientItemsToAdd.add(object);
      }
    }

    // Selected recipients that already have a token are dropped from the list, so addObject only
    // receives new ones. In the example above, B is dropped and only A is passed to addObject.
    for (int index=0; index<searchInputView.getObjects().size(); index++) {
      RecipientItem object = searchInputView.getObjects().get(index);
      if (selectedIds.contains(object.getId())) {
        for (int index2=0; index2<selectedRecipients.size(); index2++) {
          RecipientItem updateItem = selectedRecipients.get(index2);
          if (updateItem.getId().equals(object.getId())) {
            selectedRecipients.remove(index2);
            break;
          }
        }
      }
    }

    // Removal waits until both scans have finished, so the indexed loops over getObjects see a
    // token list that does not change under them. In the example, C is removed here.
    for (RecipientItem recipientItemToRemove : recipientItemsToAdd) {
      searchInputView.removeObject(recipientItemToRemove);
    }

    for (RecipientItem recipientItemToAdd : selectedRecipients) {
      searchInputView.addObject(recipientItemToAdd);
    }
    searchInputView.deleteTrailingToken();
  }

  /**
   * Gives the directory from SimpleCache backed by a remote load. The load runs on the network
   * scheduler and the result is delivered on the main thread. cache() shares one run of the chain
   * among subscribers of this returned observable.
   */
  protected Observable<Directory> getDirectoryObservable() {
    Observable<Directory> directoryObs = RemoteRepository.loadDirectory(getApplicationContext());
    return SimpleCache.createCachingObservable(SimpleCache.getBaseDir(getApplicationContext()),
            Directory.class, directoryObs, false)
            .cache()
            .subscribeOn(RemoteRepository.networkScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(new Func1<Throwable, Directory>() {
              // On any error, falls back to the directory in the memory cache, or to a new empty
              // Directory when there is none, so the error never reaches subscribers. The zip in
              // onResume therefore still emits, with an empty list in the worst case.
              public Directory a(Throwable throwable) {
                Directory directory = SimpleCache.getFromMemCache(Directory.class);
                if (directory == null) {
                  directory = new Directory();
                }
                return directory;
              }

              // Rx calls this on error; it only passes the throwable to the fallback above.
              @Override
              public Directory call(Throwable throwable){
                return a(throwable);
              }
            });
  }

  /**
   * Local bucket list from BucketTable; onResume zips it with the directory to find the current
   * thread's bucket.
   */
  protected Observable<List<Bucket>> getBucketsObservable() {
    return BucketTable.getInstance(this).observeBuckets();
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.add_people_layout;
  }

  @Override
  protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both extras are read once here; onResume and onAddClicked read only these fields afterwards.
    threadId = getIntent().getStringExtra(THREAD_ID_EXTRA);
    isGroupThread = getIntent().getBooleanExtra(IS_GROUP_THREAD_EXTRA, true);


  }

  private void addTypedEmail() {
    String email = searchInputView.getText().toString().replace(",", "").trim();
    if (StringUtils.isEmail((CharSequence) email)) {
      showLoadingOverlay();
      SyncUser syncUser = new SyncUser();
      syncUser.setSource("UNKNOWN");
      User user = new User();
      user.setEmail(email);
      syncUser.setContacts(Arrays.asList(user));

      // Results are delivered on the main thread, where the views are changed. The position of
      // subscribeOn in the chain does not change which scheduler the subscription starts on.
      subscriptions.add(
              ApiClients.getInstance().syncContacts(Arrays.asList(syncUser))
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribeOn(RemoteRepository.networkScheduler)
                      .subscribe(new Subscriber<List<Employee>>() {
                        @Override
                        public void onNext(List<Employee> addedEmployee) {
                          onEmployeeAdded(addedEmployee);
                        }

                        // Hides the overlay before anything else. An empty reply adds no recipient
                        // but still refreshes the Add button.
                        public void onEmployeeAdded(List<Employee> employee) {
                          hideLoadingOverlay();
                          searchInputView.deleteTrailingToken();
                          if (employee.size() > 0) {
                            RecipientItem recipientItem =
                                    adapter.addEmployee(employee.get(0));
                            // addEmployee can return null, and only a non-null item becomes a
                            // token.
                            if (recipientItem != null) {
                              searchInputView.addObject(recipientItem);
                            }
                          }
                          updateAddButton();
                        }


                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                          // The overlay is hidden before the dialog is shown; the OK button only
                          // closes the dialog.
                          hideLoadingOverlay();
                          new android.support.v7.app.AlertDialog.Builder(AddPeopleActivity.this)
                                  .setTitle("There was an error adding your contact.")
                                  .setPositiveButton("OK",
                                          new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                          })
                                  .show();
                        }
                      })
      );
    }
  }

  /**
   * Sets up what lives from start to stop, then uploads any contacts still queued from an earlier
   * import, which may be from an earlier visit to this screen.
   */
  @Override
  protected void onStart() {
    super.onStart();

    subscriptions = new CompositeSubscription();
    googleAccountHelper = new ContactsImporter();

    syncPendingContacts();

    // A new composite is needed each time because onStop unsubscribes the old one, and an
    // unsubscribed composite ends anything added to it later.
    slackSubscriptions = new CompositeSubscription();
    // A new Slack token (after the Slack sign-in of request 420) loads the Slack contacts without
    // opening the sign-in again.
    slackSubscriptions.add(SlackAuthManager.getInstance()
        .getTokenSubject()
        .subscribe(new LoggingSubscriber<Void>(this, "Slack token") {
          @Override
          public void onNext(Void aVoid) {
            super.onNext(aVoid);
            loadSlackContacts(false);
          }
        }));

    // A loaded Slack list is queued like the phone and Google contacts, then uploaded through
    // syncPendingContacts, which hides the overlay loadSlackContacts showed.
    final ContactSyncRepository repository = ContactSyncRepository.getInstance(this);
    slackSubscriptions.add(SlackAuthManager.getInstance().observeUserList()
        .map(new Func1<SlackUserListMain, SyncUser2>() {
          @Override
          public SyncUser2 call(SlackUserListMain userList) {
            // InvitesFragment.slackSyncUser turns the Slack user list into the same SyncUser2
            // shape that the phone and Google imports produce.
            return InvitesFragment.slackSyncUser(AddPeopleActivity.this, userList);
          }
        })
        .subscribe(new LoggingSubscriber<SyncUser2>(this, "Slack contacts") {
          @Override
          public void onNext(SyncUser2 syncUser) {
            super.onNext(syncUser);
            repository.saveContacts(syncUser.getContacts());
            syncPendingContacts();
            // With nothing to queue there is no upload to hide the overlay.
            if (syncUser.getContacts().isEmpty()) {
              hideLoading();
            }
          }

          @Override
          public void onError(Throwable throwable) {
            super.onError(throwable);
            // A failed user-list load hides the overlay that loadSlackContacts showed.
            hideLoading();
          }
        }));
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Set again on every resume. Only ACTION_DOWN of Enter is handled, so one key press adds one
    // email; other keys return false and typing goes on as usual.
    searchInputView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int i, KeyEvent keyEvent) {
        boolean handled = false;
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
          switch (i) {
            case KeyEvent.KEYCODE_ENTER:
              addTypedEmail();
              handled = true;
              break;
          }
        }
        return handled;
      }
    });

    // Events are handled only while the screen is resumed, since onPause ends this subscription.
    eventBusSubscription = EventBus.getInstance().getObservable()
            .subscribe(new LoggingSubscriber<BaseEvent>(this, "EventBus") {
                         @Override
                         public void onNext(BaseEvent baseEvent) {
                           handleEvent(baseEvent);
                         }

                         private void handleEvent(BaseEvent baseEvent) {
                           super.onNext(baseEvent);

                           // A share-sheet event is only logged here.
                           if (baseEvent instanceof ShareSheetEvent) {
                             Logger.info("Opening share sheet");
                           } else if (baseEvent instanceof FindUsersEvent) {
                             // The keyboard is hidden when the invite dialog closes, whichever way
                             // it is dismissed.
                             Dialog dialog = new SendToInviteActionDialog(AddPeopleActivity.this);
                             dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                               @Override
                               public void onDismiss(DialogInterface dialog) {
                                 KeyboardUtils.hideKeyboard(AddPeopleActivity.this);
                               }
                             });
                             dialog.show();
                           } else if (baseEvent instanceof InviteActionHolder) {
                             // Each invite method starts one import: Google sign-in, the phone
                             // address book (after the permission check), or Slack with its
                             // sign-in allowed.
                             InviteActionDialog.InviteMethod action = ((InviteActionHolder) baseEvent).getAction();
                             switch (action) {
                               case GOOGLE:
                                 connectGoogleAccount();
                                 break;
                               case PHONE:
                                 importPhoneContacts();
                                 break;
                               case SLACK:
                                 connectSlack();
                                 break;
                             }
                           } else if (baseEvent instanceof RecipientsUpdatedEvent) {
                             updateEmailFooters();
                           } else if(baseEvent instanceof RecipientSelectedEvent){
                                 // The adapter applies the selection change first. Both hooks then
                                 // refresh the tokens and the Add button from its new state, and
                                 // the full redraw shows the changed rows.
                                 adapter.onRecipientSelected((RecipientSelectedEvent)baseEvent);
                                 onSelectionRemoved(adapter.getPendingIds());
                                 onSelectionAdded(adapter.getSelectedIds());
                                 adapter.notifyDataSetChanged();
                           }
                         }
                       }
            );

    // IDs already in the thread, taken from the locally stored bucket. The list stays empty when
    // there is no thread or no bucket is stored for it, and it is used only by the group-thread
    // filter below.
    final List<String> preselectedIds = new ArrayList<>();
    if (threadId != null) {
      Bucket bucket = BucketTable.getInstance(this).getBucket(threadId);
      if (bucket != null) {
        List<String> threadIds = bucket.getMemberIdList();
        preselectedIds.addAll(threadIds);
      }
    }

    // For a group thread, the directory is zipped with the bucket list and current members are
    // removed. Example: thread t1 has members u1 and u2 and the directory holds u1 to u4, so the
    // list shows u3 and u4.
    if (isGroupThread) {
      // Filter directly

      Observable<List<Employee>> directoryObservable = Observable.zip(getDirectoryObservable(), getBucketsObservable(), new Func2<Directory, List<Bucket>, List<Employee>>() {

        @Override
        public List<Employee> call(Directory directory, List<Bucket> buckets) {
          return filterDirectory(directory, buckets);
        }

        public List<Employee> filterDirectory(Directory directory,
                                               List<Bucket> buckets) {
          Bucket bucket = null;
          if (threadId != null) {
            for (Bucket item : buckets) {
              if (threadId.equals(item.getId())) {
                bucket = item;
                break;
              }
            }
          }
          List<Employee> employees;
          // A thread ID whose bucket is missing from the observed list gives an empty list, so
          // nothing can be added. With no thread ID, the whole directory is used, minus the
          // preselected IDs, which are then empty.
          if (bucket != null || threadId == null) {
            employees = new ArrayList<>();
            for (Employee employee : directory.getEmployeeList()) {
              if (!preselectedIds.contains(employee.getId())) {
                employees.add(employee);
              }
            }
          } else {
            employees = Collections.emptyList();
          }
          return employees;
        }
      });
      Subscription subscription =
          directoryObservable.subscribe(new LoggingSubscriber<List<Employee>>(this) {
            @Override
            public void onNext(List<Employee> filteredEmployees) {
              onEmployeesFiltered(filteredEmployees);
            }

            public void onEmployeesFiltered(List<Employee> filteredEmployees) {
              super.onNext(filteredEmployees);
              // The filtered employees replace the adapter's recipients; null is passed as the
              // second argument.
              adapter.loadRecipients(filteredEmployees, null);
            }
          });
      subscriptions.add(subscription);
    } else {
      // For a one-to-one thread or no thread, the directory is loaded without the onErrorReturn
      // fallback, so an error is only logged and the list stays empty.
      Observable<Directory> directoryObservable = RemoteRepository.loadDirectory(getApplicationContext());
      Subscription subscription =
              SimpleCache.createCachingObservable(SimpleCache.getBaseDir(getApplicationContext()),
                      Directory.class, directoryObservable)
                      .subscribeOn(RemoteRepository.networkScheduler)
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Subscriber<Directory>() {
                        @Override
                        public void onNext(Directory directory) {
                          onDirectoryLoaded(directory);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                          // The subscriber ends itself after the first result or error, so later
                          // results from the caching observable are not shown.
                          unsubscribe();
                          Logger.error("Failed to get employee directory", throwable);
                        }

                        public void onDirectoryLoaded(Directory directory) {
                          unsubscribe();
                          String currentGroupId = threadId;
                          String currentUserId = PreferenceUtils.getCurrentUserId(getApplicationContext());
                          List<Employee> employees = new ArrayList<>();
                          List<Employee> directoryEmployees = directory.getEmployeeList();
                          // Sorts in place. Entries with blank first and last names and no email
                          // go to the end. The rest are ordered by String.compareTo on the full
                          // name, email or phone, which is case-sensitive, so "Zed" comes before
                          // "adam" because uppercase letters have lower char values.
                          Collections.sort(directoryEmployees, new Comparator<Employee> () {
                            @Override
                            public int compare(Employee e1, Employee e2) {
                              String name1 = e1.getFullNameEmailOrPhone();
                              String name2 = e2.getFullNameEmailOrPhone();
                              boolean isEmptyEntry1 = e1.getFirstname().isEmpty() && e1.getLastname().isEmpty()
                                      && (e1.getEmail() == null || e1.getEmail().isEmpty());
                              boolean isEmptyEntry2 = e2.getFirstname().isEmpty() && e2.getLastname().isEmpty()
                                      && (e2.getEmail() == null || e2.getEmail().isEmpty());
                              if (isEmptyEntry1 && !isEmptyEntry2) {
                                return 1;
                              }
                              if (isEmptyEntry2 && !isEmptyEntry1) {
                                return -1;
                              }
                              return name1.compareTo(name2);
                            }
                          });
                          for (Employee employee : directoryEmployees) {
                            // Leaves out the signed-in user and any employee whose ID equals the
                            // thread ID. For example, with current user m and thread t, both are
                            // dropped.
                            if (employee.getId().equals(currentUserId) ||
                                employee.getId().equals(currentGroupId)) {
                              continue;
                            }

                            employees.add(employee);
                          }

                          adapter.loadRecipients(employees, null);
                        }
                      });
      subscriptions.add(subscription);
    }

    // Tokens stay expanded, and the view is told not to allow the same recipient twice.
    searchInputView.allowCollapse(false);
    searchInputView.allowDuplicates(false);

      // Adding a token does nothing further. Removing the token of a selected recipient clears it
      // from the selected IDs, rebuilds the rows and refreshes the Add button; pending IDs are not
      // changed here.
      tokenListener = new com.tokenautocomplete.TokenCompleteTextView.TokenListener<RecipientItem>() {
          @Override
          public void onTokenRemoved(RecipientItem item) {
              onItemRemoved(item);
          }

          @Override
          public void onTokenAdded(RecipientItem item) {
              onItemSelected(item);
          }

          public void onItemSelected(RecipientItem item) {
          }

          public void onItemRemoved(RecipientItem item) {
              if (adapter.getSelectedIds().contains(item.getId())) {
                  adapter.getSelectedIds().remove(item.getId());
                  item.setSelected(false);
                  adapter.rebuildItems();
                  adapter.notifyDataSetChanged();
                  updateAddButton();
              }
          }
      };
      searchInputView.setTokenListener(tokenListener);

      // Sets the button's first alpha before any directory data has arrived.
      updateAddButton();
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The field is set to null so that nothing uses the ended subscription; onResume creates a new
    // one.
    eventBusSubscription.unsubscribe();
    eventBusSubscription = null;

    // Ends directory loads, contact imports and uploads started since onStart, and their results
    // are no longer delivered. The composite stays usable for the next resume.
    subscriptions.clear();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Ends the Slack token and user-list subscriptions; onStart creates a new composite.
    slackSubscriptions.unsubscribe();
  }

  @OnTextChanged(value = R.id.member_search_view,
          callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
  void afterSearchChanged(Editable s) {
    // Filters the list as the text changes. Commas become spaces before trimming, so "ann, bo"
    // filters on "ann  bo", with two spaces.
    adapter.setFilter(s.toString().replace(",", " ").trim());
  }

  /**
   * The layout's back button behaves the same as the system back key.
   */
  @OnClick(R.id.back_button)
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @OnClick(R.id.add_button)
  public void onAddClicked() {
    // A copy of the selected IDs only; pending IDs are not sent. The copy lets the non-group path
    // add IDs without changing the adapter's set.
    final Set<String> selectedIds = new HashSet<>(adapter.getSelectedIds());

    if (threadId != null) {
      showLoadingOverlay();
      Logger.infoObject(this, "Adding employees: {}", adapter.getSelectedIds());

      // For a group thread, the selected IDs are sent with the thread through fetchVideoGroup. On
      // success the returned group is stored in BucketTable and the screen closes; on failure the
      // overlay is hidden and a toast asks the user to retry.
      if (isGroupThread) {
        subscriptions.add(
                RemoteRepository.fetchVideoGroup(threadId, selectedIds, null)
                        .subscribe(new LoggingSubscriber<VideoGroup>(this, "Update group") {

                          @Override
                          public void onNext(VideoGroup videoGroup) {
                            onGroupUpdated(videoGroup);
                          }

                          @Override
                          public void onError(Throwable throwable) {
                            super.onError(throwable);

                            hideLoadingOverlay();
                            Logger.error("Failed to update group", throwable);

                            ToastModel.builder()
                                    .message("An error occurred upon adding people. Please try again!")
                                    .duration(0)
                                    .build()
                                    .show(AddPeopleActivity.this);
                          }

                          public void onGroupUpdated(VideoGroup group) {
                            super.onNext(group);
                            BucketTable bucketTable = BucketTable.getInstance(AddPeopleActivity.this);
                            bucketTable.insertGroup(group);

                            hideLoadingOverlay();

                            AddPeopleActivity.this.finish();
                          }
                        })
        );
      } else {
        // For a one-to-one thread, a new group is made from the chosen people plus the thread ID
        // and the current user. Being a set, it holds each ID once. Example: selected {a, b},
        // thread t and user m are joined with commas, in HashSet iteration order.
        selectedIds.add(threadId);
        selectedIds.add(PreferenceUtils.getCurrentUserId(getApplicationContext()));

        subscriptions.add(ApiClients.getInstance().createGroup(StringUtils.joinWithSeparator(selectedIds, ","), null)
                        .subscribeOn(RemoteRepository.networkScheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LoggingSubscriber<VideoGroup>(this, "Create group subscriber") {
                          @Override
                          public void onNext(VideoGroup videoGroup) {
                            onGroupCreated(videoGroup);
                          }

                          @Override
                          public void onError(Throwable throwable) {
                            super.onError(throwable);

                            Logger.error("Failed to create group", throwable);

                            hideLoadingOverlay();

                            ToastModel.builder()
                                    .message("Unable to create your group, please try again later.")
                                    .icon("\ud83d\udc94")
                                    .duration(0)
                                    .build()
                                    .show(AddPeopleActivity.this);
                          }

                          public void onGroupCreated(VideoGroup videoGroup) {
                            super.onNext(videoGroup);
                            BucketTable bucketTable = BucketTable.getInstance(AddPeopleActivity.this);
                            bucketTable.updateGroup(videoGroup);

                            hideLoadingOverlay();

                            // Closes this activity and the ones below it in the same task, then
                            // opens the new group's thread.
                            AddPeopleActivity.this.finishAffinity();
                            ThreadActivity.start(AddPeopleActivity.this, videoGroup.id());
                          }
          })
        );
      }
    } else {
      // Without a thread, the IDs go back to the caller, in HashSet iteration order.
      Intent result = new Intent();
      result.putStringArrayListExtra(SELECTED_IDS_EXTRA, new ArrayList<>(selectedIds));
      setResult(RESULT_OK, result);

      finish();
    }
  }

  /**
   * The helper connects before its sign-in intent is requested; the account comes back through
   * onActivityResult with REQUEST_GOOGLE_ACCOUNT.
   */
  void connectGoogleAccount() {
    googleAccountHelper.connect(this);
    startActivityForResult(googleAccountHelper.getSignInIntent(), REQUEST_GOOGLE_ACCOUNT);
  }

  /**
   * Reads the address book when READ_CONTACTS is granted. Otherwise it asks for the permission
   * with request code 5 on Android M and later, and onRequestPermissionsResult continues from
   * there. On older versions a denied permission leads to nothing.
   */
  public void importPhoneContacts() {
    int permissionCheck = android.support.v4.app.ActivityCompat.checkSelfPermission(this,
            android.Manifest.permission.READ_CONTACTS);
  
    if (permissionCheck == PackageManager.PERMISSION_DENIED) {
      int SDK_INT = Build.VERSION.SDK_INT;
      if (SDK_INT >= Build.VERSION_CODES.M){
        requestPermissions(
                new String[]{Manifest.permission.READ_CONTACTS},
                5);
      }
    } else {
      loadPhoneContacts(this);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 5 comes from importPhoneContacts; the contacts are read once the user allows it.
    if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      loadPhoneContacts(this);
    }
  }
  
  private void showLoading() {
    showLoadingOverlay();
  }
  
  private void hideLoading() {
    hideLoadingOverlay();
  }
  
  @SuppressLint("UseSparseArrays")
  private void loadPhoneContacts(final Context context) {
    final ContactSyncRepository repository = ContactSyncRepository.getInstance(context);
    
    int perm = android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS);
    if (perm == PackageManager.PERMISSION_GRANTED) {
      showLoading();
      MixpanelManager.getInstance(context).logEvent(
              new GrowEvent(GrowEvent.GrowAction.CONNECT_CONTACTS, GrowEvent.GrowSource.PHONE));
      
      // The whole scan runs on the io scheduler inside map, so the main thread is not blocked by
      // the many content queries made for each contact.
      Subscription subscription = Observable.just(context)
              .subscribeOn(Schedulers.io())
              .map(new Func1<Context, SyncUser2>() {
                @Override
                public SyncUser2 call(Context context) {
                  ContentResolver cr = context.getContentResolver();
                  
                  Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                          null, null, null, null);
                  SyncUser2 syncUser = new SyncUser2();
                  syncUser.setSource("PHONE");
                  List<OutboxMessage> contacts = new ArrayList();
                  if (cur != null) {
                    while (cur.moveToNext()) {
                      // The contact's _ID links its rows in the name, email and phone tables
                      // through CONTACT_ID.
                      String id = cur.getString(cur.getColumnIndex(BaseColumns._ID));
                      String displayName = cur.getString(cur.getColumnIndex(
                              ContactsContract.Contacts.DISPLAY_NAME));
                      
                      String firstName = null;
                      String lastName = null;
                      Map<Integer, String> emails = new HashMap<>();
                      Map<Integer, String> phones = new HashMap<>();
                      
                      String displayNamePrimarySelection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
                      String[] displayNamePrimaryParams = new String[]{id};
                      
                      // The MIME type constant is written into the SQL text, while the contact ID
                      // is bound through the ? placeholder.
                      Cursor nameCursor = cr.query(ContactsContract.Data.CONTENT_URI,
                              null,
                              ContactsContract.Data.MIMETYPE + " = '" +
                                      ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                                      + "'" + " AND " + displayNamePrimarySelection, displayNamePrimaryParams, null);
                      if (nameCursor != null) {
                        while (nameCursor.moveToNext()) {
                          String tempfirst = nameCursor.getString(
                              nameCursor.getColumnIndex(StructuredName.GIVEN_NAME));
                          String templast = nameCursor.getString(
                              nameCursor.getColumnIndex(StructuredName.FAMILY_NAME));
  
                          // Names are kept only when both the given and family name are non-blank,
                          // and with several such rows the last one read wins. A contact with only
                          // a first name keeps both names null.
                          if (StringUtils.isNotBlank(tempfirst) && StringUtils.isNotBlank(templast)) {
                            firstName = tempfirst;
                            lastName = templast;
                            Log.e(displayName + "(firstName, lastName)", firstName + "," + lastName);
                          }
                        }
                        nameCursor.close();
                      }
                      
                      String emailSelection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
                      String[] emailSelectionParams = new String[]{id};
                      
                      Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, emailSelection, emailSelectionParams, null);
                      if (emailCur != null) {
                        while (emailCur.moveToNext()) {
                          String address = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                          // Emails are keyed by their type, so two addresses of the same type keep
                          // only the last one read.
                          int emailType = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                          if (address != null) {
                            emails.put(emailType, address);
                          }
                        }
                        emailCur.close();
                      }
                      
                      // HAS_PHONE_NUMBER is read as text and parsed; a value above zero means the
                      // contact has numbers to query.
                      if (Integer.parseInt(cur.getString(
                              cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        if (pCur != null) {
                          while (pCur.moveToNext()) {
                            int type = pCur.getInt(
                                    pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            String text =
                                    pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.put(type, text);
                          }
                          pCur.close();
                        }
                      }
                      
                      Collection<String> contactEmails = emails.values();
                      
                      // Each email becomes its own message with the contact's names. Example: a
                      // contact with a home and a work address gives two messages, and nulls from
                      // buildSyncContact are skipped.
                      for (String email : contactEmails) {
                        OutboxMessage syncContact = InvitesFragment.buildSyncContact("PHONE", firstName, lastName, email);
                        if (syncContact != null) {
                          contacts.add(syncContact);
                        }
                      }

                    }
                    cur.close();
                  }
                  syncUser.setContacts(contacts);
                  return syncUser;
                }
              })
              .doOnNext(new Action1<SyncUser2>() {
                @Override
                public void call(SyncUser2 syncUser) {
                  onContactsLoaded(syncUser);
                }
  
                public void onContactsLoaded(SyncUser2 syncUser) {
                  // Save the contacts after they have been read
                  repository.saveContacts(syncUser.getContacts());
  
                  syncPendingContacts();
                }
              })
              .cache()
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new LoggingSubscriber<SyncUser2>(this, "Contacts subscriber") {
                @Override
                public void onNext(SyncUser2 syncUser) {
                  super.onNext(syncUser);
                  // With nothing to queue there is no upload to hide the overlay.
                  if (syncUser.getContacts().isEmpty()) {
                    hideLoading();
                  }
                }

                @Override
                public void onError(Throwable throwable) {
                  super.onError(throwable);
                  hideLoading();
                }
              });
      subscriptions.add(subscription);
    } else {
      Logger.info("Reading contacts from device failed because permission had code: {}", perm);
    }
  }

  /**
   * For each of the three sources, asks the repository for contacts with status QUEUED and uploads
   * every non-empty batch as one SyncUser with that source. Each call adds new subscriptions to
   * the shared composite, which onPause clears.
   */
  private void syncPendingContacts() {
    final ContactSyncRepository repository = ContactSyncRepository.getInstance(this);

    for (final String source : new String[] {"PHONE", "GOOGLE", "SLACK"}) {
      Observable<List<OutboxMessage>> observable =
          repository.queryContacts(source, "QUEUED", 4);
      Subscription subscription = observable.subscribe(new LoggingSubscriber<List<OutboxMessage>>(this, "Pages") {
        @Override
        public void onNext(List<OutboxMessage> pendingContacts) {
          onContactsQueued(pendingContacts);
        }

        public void onContactsQueued(final List<OutboxMessage> pendingContacts) {
          super.onNext(pendingContacts);

          if (!pendingContacts.isEmpty()) {
            final SyncUser syncUser = new SyncUser();
            syncUser.setSource(source);
            // Each queued message becomes a User with the same first name, last name, email and
            // phone.
            List<User> contacts = new ArrayList<>(pendingContacts.size());
            for (OutboxMessage pending : pendingContacts) {
              User contact = new User();
              contact.setFirstname(pending.getFirstname());
              contact.setLastname(pending.getLastname());
              contact.setEmail(pending.getEmail());
              contact.setPhone(pending.getPhone());
              contacts.add(contact);
            }
            syncUser.setContacts(contacts);

            // retry(3) subscribes again up to three times after a failure, so a batch is tried at
            // most four times before the error toast. A batch that fails is not marked, so it
            // stays QUEUED for the next syncPendingContacts call.
            Observable<List<Employee>> observable = ApiClients.getInstance()
                    .syncContacts(Collections.singletonList(syncUser))
                    .retry(3)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .doOnNext(new Action1<List<Employee>>() {
                      @Override
                      public void call(List<Employee> addedEmployees) {
                        onContactsUploaded(addedEmployees);
                      }

                      public void onContactsUploaded(List<Employee> addedEmployees) {
                        // get(0) here always has an element, because only non-empty batches reach
                        // this upload.
                        Logger.infoObject(AddPeopleActivity.this, "Uploaded contacts: {}", pendingContacts.get(0));

                        List<OutboxMessage> updated = new ArrayList<>(pendingContacts.size());
                        for (OutboxMessage pending : pendingContacts) {

                          // The message is rebuilt with status UPLOADED and its other fields kept,
                          // so saving it marks it as sent and a later QUEUED query no longer
                          // matches it.
                          OutboxMessage msg = pending
                                  .toBuilder()
                                  .setStatus("UPLOADED")
                                  .build();
                          updated.add(msg);
                        }

                        repository.saveContacts(updated);
                        // The employees the server returned are added to the visible list.
                        adapter.addEmployees(addedEmployees);

                        // An import with contacts to upload hides the overlay here; one with
                        // none hides it as soon as it is read.
                        hideLoading();
                      }
                    })
                    .cache();
            subscriptions.add(
                observable.subscribe(new LoggingSubscriber<List<Employee>>(AddPeopleActivity.this, "Sync subscriber") {
                  @Override
                  public void onError(Throwable throwable) {
                    super.onError(throwable);

                    ToastModel.builder()
                            .message("Error occurred when syncing contacts")
                            .duration(0)
                            .build()
                            .show(AddPeopleActivity.this);
                  }
                })
            );
          }
        }
      });
      subscriptions.add(subscription);
    }
  }

  /**
   * Allows the Slack sign-in screen to open when the user is signed out.
   */
  public void connectSlack() {
    loadSlackContacts(true);
  }

  /**
   * When signed out, opens SlackAuthActivity for code 420 only if showAuthDialog is true; the
   * token-subject path passes false, so a signed-out state does nothing there. When signed in,
   * shows the overlay and asks for the user list, which arrives through observeUserList subscribed
   * in onStart. An IOException is only logged.
   */
  private void loadSlackContacts(boolean showAuthDialog) {
    try {
      if (SlackAuthManager.getInstance().isSignedOut(this)) {
        if (showAuthDialog) {
          SlackAuthActivity.startForResult(this, 420);
        }
      } else {
        showLoading();
        String token = SlackAuthManager.getToken(this);
        SlackAuthManager.getInstance().loadUserList(this, token);
      }
    } catch (IOException e) {
      Logger.error("Failed to get slack contacts", e);
    }
  }


  /**
   * Imports the contacts of a Google account. The overlay is shown first, and the subscriber
   * below, or the upload started from syncPendingContacts, hides it.
   */
  private void loadGoogleContacts(final @NonNull Account account) {
    showLoading();
    final ContactSyncRepository repository = ContactSyncRepository.getInstance(this);

    Observable<SyncUser2> observable = Observable.just(account)
        .map(new Func1<Account, SyncUser2>() {
          @Override
          public SyncUser2 call(Account account) {
            SyncUser2 syncUser = new SyncUser2();
            syncUser.setSource("GOOGLE");
            // Starts with an empty contact list, so saving works when no token or no feed comes
            // back. A failed token or feed request goes to onError instead.
            syncUser.setContacts(Collections.<OutboxMessage>emptyList());

            try {
              // The credential asks for the two contact-reading scopes for the chosen account;
              // getToken blocks, which is acceptable here because map runs on the network
              // scheduler.
              android.app.Activity activity = AddPeopleActivity.this;
              String[] googleScopes = {
                  "https://www.googleapis.com/auth/contacts.readonly",
                  "https://www.google.com/m8/feeds/"
              };
              com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential =
                      com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(activity, Arrays.asList(googleScopes));
              credential.setSelectedAccount(account);

              String accessToken = null;
              try {
                accessToken = credential.getToken();
              } catch (UserRecoverableAuthException recoverableException) {
                Logger.reportError("UserRecoverableAuthException", recoverableException);

                // A recoverable error starts the consent screen and leaves accessToken null. An
                // empty contact list is then returned, and REQUEST_REAUTHORIZE loads the contacts
                // again once the user answers.
                android.content.Intent recoveryIntent = recoverableException.getIntent();
                startActivityForResult(recoveryIntent, REQUEST_REAUTHORIZE);
              } catch (GoogleAuthException e) {
                Logger.reportError("GoogleAuthException",  e);

                Logger.error("Google auth exception occurred", e);
                // Other auth errors are wrapped as a runtime error, so the chain ends in onError
                // with the error toast.
                throw Exceptions.propagate(e);
              }

              if (accessToken != null && accessToken.length() > 0) {
                // Asks for the full contact feed as JSON in one request, with the token sent as a
                // Bearer authorization header.
                String urlString = ApiClients.contactsFeedBaseUrl() + "contacts/default/full" +
                    "?alt=json&max-results=99999";

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                    .url(urlString)
                    .get()
                    .addHeader("authorization", "Bearer " + accessToken)
                    .addHeader("gdata-version", "3.0")
                    .addHeader("cache-control", "no-cache")
                    .build();

                // The call is synchronous, which fits because this code already runs on the
                // network scheduler.
                String resultJson = client.newCall(request).execute().body().string();

                com.google.gson.Gson gson = new com.google.gson.Gson();
                // Gson turns the JSON into nested maps and lists. The contacts are read from the
                // "entry" list under "feed", and each entry's keys are copied into a
                // GoogleContactEntry.
                Map<String, Object> contacts = gson.fromJson(resultJson, new LinkedHashMap<String, Object>().getClass());
                Map<String, Object> feed = (Map<String, Object>) contacts.get("feed");
                List<GoogleContactEntry> entries = null;
                if (feed != null) {
                  Object entriesResult = feed.get("entry");
                  List<Map<String, Object>> entriesMaps = (List<Map<String, Object>>) entriesResult;
                  entries = new ArrayList<>();
                  if (entriesMaps != null) {
                    for (Map<String, Object> entries_map : entriesMaps) {
                      GoogleContactEntry entry = new GoogleContactEntry();
                      for (String key : entries_map.keySet()) {
                        entry.put(key, entries_map.get(key));
                      }
                      entries.add(entry);
                    }
                  }
                }

                // When the reply has no feed, entries stays null, so no contacts are kept and no
                // analytics event is logged.
                if (entries != null) {
                  List<OutboxMessage> gmailContacts = new ArrayList<>();

                  for (GoogleContactEntry entry : entries) {
                    List<String> emails = entry.getEmails();
                    List<String> phones = entry.getPhones();
                    String firstName = entry.getFirstName();
                    String lastName = entry.getLastName();

                    // Entries with neither emails nor phones are skipped. Only emails become
                    // messages, so an entry that has only phones adds nothing.
                    if (emails.isEmpty() && phones.isEmpty()) {
                      continue;
                    }

                    for (String email : emails) {
                      OutboxMessage syncContact = InvitesFragment.buildSyncContact("GOOGLE", firstName, lastName, email);
                      if (syncContact != null) {
                        gmailContacts.add(syncContact);
                      }
                    }
                  }

                  // Only a non-empty list replaces the empty starting list; otherwise the empty
                  // one is kept and saved.
                  if (!gmailContacts.isEmpty()) {
                    syncUser.setContacts(gmailContacts);
                  } else {
                    Logger.info("Google contacts are empty");
                  }
                  MixpanelManager.getInstance(AddPeopleActivity.this).logEvent(
                      new GrowEvent(GrowEvent.GrowAction.CONNECT_CONTACTS, GrowEvent.GrowSource.GOOGLE));
                }
              }
            } catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
              Logger.error("Error!", e);
              startActivityForResult(e.getIntent(), REQUEST_REAUTHORIZE);
            } catch (IOException e) {
              Logger.error("Error!", e);
              throw Exceptions.propagate(e);
            }
            return syncUser;
          }
        })
        .doOnNext(new Action1<SyncUser2>() {
          @Override
          public void call(SyncUser2 syncUser) {
            onContactsFetched(syncUser);
          }

          public void onContactsFetched(SyncUser2 syncUser) {
            repository.saveContacts(syncUser.getContacts());

            syncPendingContacts();
          }
        })
        .subscribeOn(RemoteRepository.networkScheduler)
        .cache()
        .observeOn(AndroidSchedulers.mainThread());

    subscriptions.add(
        observable.subscribe(new LoggingSubscriber<SyncUser2>(this, "Google contacts") {
          // On error the overlay is hidden here. On success it is hidden after a queued upload
          // finishes, or at once when nothing was found to queue.
          @Override
          public void onNext(SyncUser2 syncUser) {
            super.onNext(syncUser);
            if (syncUser.getContacts().isEmpty()) {
              hideLoading();
            }
          }

          @Override
          public void onError(Throwable throwable) {
            super.onError(throwable);
            hideLoading();
            ToastModel.builder()
                    .message("Error occurred when syncing contacts")
                    .duration(0)
                    .build()
                    .show(AddPeopleActivity.this);
          }
        })
    );
  }
}
