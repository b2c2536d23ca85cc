/*
 * A recipient picker for building a group, built on RecipientSelectionActivity, whose
 * recipientAdapter and hooks it overrides. Each onResume loads the employee directory on the
 * network scheduler and fills the adapter with the sorted employees on the main thread. onPause
 * clears the subscriptions, so a load that is still pending is dropped. Typing in the search field
 * sets the adapter's filter text. The create button is enabled only while at least one recipient
 * is selected.
 */
package com.lorrera.app.connector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.cache.Directory;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.User;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.video.RecipientSelectionActivity;
import com.lorrera.app.video.recipient.VideoRecipientAdapter;
import com.lorrera.app.views.CustomFontEditText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class CreateGroupActivity extends RecipientSelectionActivity {
   public static final String EXTRA_GROUP_ID = "GROUP_ID";
   private boolean searchActive;
   private CompositeSubscription subscriptions;
   @BindView(R.id.create_group_button)
   View createButton;
   @BindView(R.id.group_name_edit_text)
   CustomFontEditText groupName;
   @BindView(R.id.root_view)
   View rootView;
   @BindView(R.id.recipient_search_view)
   EditText searchInputView;
   /**
    * Set by onRecipientsAdded, which is also the only place the create button is enabled, so it
    * holds a value before clickedCreate can run.
    */
   private Collection<String> selectedIds;

   public static void start(Activity activity, int requestCode) {
      // The result comes back to the caller's onActivityResult under requestCode.
      activity.startActivityForResult(new Intent(activity, CreateGroupActivity.class), requestCode);
   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Logs the launching intent's data URI when one is present.
      if(this.getIntent().getDataString() != null) {
         Logger.info(this.getIntent().getDataString());
      }

      // The button starts disabled at half opacity until onRecipientsAdded reports a non-empty
      // selection.
      this.disableCreateButton();
      // Created once and only cleared in onPause; CompositeSubscription.clear keeps it usable, so
      // each onResume can add a new directory load.
      this.subscriptions = new CompositeSubscription();
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.loadDirectory();
   }

   private void disableCreateButton() {
      this.createButton.setEnabled(false);
      this.createButton.setAlpha(0.5F);
   }

   private void enableCreateButton() {
      this.createButton.setEnabled(true);
      this.createButton.setAlpha(1.0F);
   }

   @Override
   protected void onPause() {
      super.onPause();
      this.subscriptions.clear();
   }

   @OnClick({R.id.create_group_button})
   void clickedCreate() {

      // Copies the selection so that adding the current user's id leaves selectedIds unchanged.
      ArrayList ids = new ArrayList(this.selectedIds);
      User currentUser = HelpfulApplication.getCurrentUser(this);
      if(currentUser != null) {
         ids.add(currentUser.getId());
      }

      this.disableCreateButton();
      this.showLoadingOverlay();
   }

   @OnClick({R.id.recipient_search_clear})
   void onClearButtonClicked() {
      // With text in the field this clears the search; with an empty field the button acts as
      // back.
      if(!TextUtils.isEmpty(this.searchInputView.getText())) {
         this.clearSearch();
      } else {
         this.onBackPressed();
      }

   }

   @Override
   @OnClick({R.id.recipient_toolbar_back_button})
   public void onBackPressed() {
      if(this.searchActive) {
         this.clearSearch();
      } else {
         super.onBackPressed();
      }

   }

   private void clearSearch() {
      searchInputView.setText("");
   }

   @Override
   protected int getLayoutResource() {
      return R.layout.create_group_layout;
   }

   @Override
   protected void onDataReady() {
      super.onDataReady();
      this.deactivateSearch();
   }

   @OnTextChanged(value = {R.id.recipient_search_view}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
   void afterSearchChanged(Editable editable) {
      // Every edit, including the empty text set by clearSearch, passes the full current text to
      // the adapter's filter.
      this.recipientAdapter.setFilterText(editable.toString());
   }

   private void loadDirectory() {
      this.subscriptions.add(this.getDirectoryObservable().subscribeOn(RemoteRepository.networkScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSubscriber(this, "Directory subscriber") {
         @Override
         public void onNext(Object o) {
            this.handleDirectory((Directory)o);
         }

         public void handleDirectory(Directory directory) {
            super.onNext(directory);
            // Sorting runs on the main thread, because observeOn has already switched schedulers.
            List<Employee> employees = VideoRecipientAdapter.sortEmployees(CreateGroupActivity.this, directory.getEmployeeList());
            CreateGroupActivity.this.recipientAdapter.setRecipients(employees, null);
         }
      }));
   }

   @Override
   protected int getRecyclerViewId() {
      return R.id.video_recipient_directory_recycler_view;
   }

   private void deactivateSearch() {
      this.searchActive = false;
   }

   @Override
   protected void onRecipientsAdded(Collection<String> recipients) {
      super.onRecipientsAdded(recipients);
      this.selectedIds = recipients;
      // An empty selection turns the button off again, so deselecting everyone disables create.
      if(!recipients.isEmpty()) {
         this.enableCreateButton();
      } else {
         this.disableCreateButton();
      }

   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      Logger.info(intent.getDataString());
   }
}
