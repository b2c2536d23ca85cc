/*
 * Screen for naming a new group and picking its members before creating it through the API. The
 * create button is enabled only while both the name field and the members field hold text.
 * Touching the members area opens AddPeopleActivity, and a result with request code 33 adds the
 * chosen ids to memberIds and their employees to the members field. Creating adds the current
 * user's id and sends the comma-joined ids with the name. It then stores the returned group in
 * BucketTable and either starts the normal flow when onboarding or finishes the affine activities.
 * onPause clears the subscriptions, so a create result arriving after pausing is not handled.
 */
package com.lorrera.app.connector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.VideoGroup;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.SendToTextView;
import com.lorrera.app.video.info.AddPeopleActivity;
import com.lorrera.app.video.recipient.EmployeeRecipient;
import com.lorrera.app.views.CustomFontEditText;
import com.lorrera.app.views.HelpfulTextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class NewGroupActivity extends StatusBarActivity {
   private static final String EXTRA_GROUP_NAME = "group_name";
   private static final String EXTRA_IS_ONBOARDING = "is_onboarding";
   @BindView(R.id.create_button)
   HelpfulTextButton createButton;
   @BindView(R.id.group_name_edit_text)
   CustomFontEditText groupName;
   @BindView(R.id.members_edit_text)
   SendToTextView sendToTextView;
   private CompositeSubscription subscriptions;
   private Map<String, String> cueCards;
   /**
    * A set, so adding the current user or picking the same id again keeps one copy; ids stay here
    * after a failed create call.
    */
   private Set<String> memberIds;
   private boolean isOnboarding;

   public NewGroupActivity() {
      this.cueCards = new HashMap();
      this.memberIds = new HashSet();
   }

   public static void start(Activity activity, String groupName, boolean isOnboarding) {
      Intent intent = new Intent(activity, NewGroupActivity.class);
      // These keys equal EXTRA_GROUP_NAME and EXTRA_IS_ONBOARDING, which onCreate reads back.
      intent.putExtra("group_name", groupName);
      intent.putExtra("is_onboarding", isOnboarding);
      activity.startActivity(intent);
   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      this.cueCards.put(this.getString(R.string.random).toLowerCase(), this.getString(R.string.random_cue_card_message));
      this.cueCards.put(this.getString(R.string.daily_updates).toLowerCase(), this.getString(R.string.daily_update_cue_card_message));
      this.cueCards.put(this.getString(R.string.thanks_and_kudos).toLowerCase(), this.getString(R.string.thanks_and_kudos_cue_card_message));
      this.cueCards.put(this.getString(R.string.news_and_announcements).toLowerCase(), this.getString(R.string.news_and_announcement_cue_card_message));
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.new_group_activity);
      this.subscriptions = new CompositeSubscription();
      // bind must follow setContentView because it looks views up in the inflated layout, and
      // groupName is used right after.
      ButterKnife.bind(this);
      String bucketName = this.getIntent().getStringExtra("group_name");
      this.groupName.setText(bucketName);
      // Defaults to false when the extra is absent.
      this.isOnboarding = this.getIntent().getBooleanExtra("is_onboarding", false);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   public boolean drawsUnderNavigationBar() {
      return false;
   }

   @Override
   protected boolean hasStatusBackground() {
      return false;
   }

   @OnTextChanged(value = {R.id.members_edit_text, R.id.group_name_edit_text})
   void textChanged() {
      this.updateCreateButtonState();
   }

   private void updateCreateButtonState() {
      // Both fields must hold text; for example, a name with no members leaves the button
      // disabled.
      boolean enabled = StringUtils.isTextViewNotEmpty(this.groupName) && StringUtils.isTextViewNotEmpty(this.sendToTextView);
      this.createButton.setEnabled(enabled);
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   protected void onPause() {
      super.onPause();
      this.subscriptions.clear();
   }

   @OnTouch({R.id.add_members, R.id.members_edit_text})
   boolean clickedAddMembers(MotionEvent motionEvent) {
      boolean handled = true;
      // Only action 0 opens the picker and reports the touch handled; every other action of the
      // gesture returns false.
      if(motionEvent.getAction() == 0) {
         AddPeopleActivity.start(this, true);
      } else {
         handled = false;
      }

      return handled;
   }

   @Override
   @OnClick({R.id.back_button})
   public void onBackPressed() {
      super.onBackPressed();
   }

   @OnClick({R.id.create_button})
   void createGroup() {
      String currentUserId = PreferenceUtils.getCurrentUserId(this);
      // The current user goes into memberIds itself, so it is still there if a failed create is
      // retried, and the set keeps one copy.
      this.memberIds.add(currentUserId);
      Logger.info("creating group for userId {}", new Object[]{currentUserId});
      this.showProgress();
      // Ids are joined with commas in the set's iteration order; for example, two members give
      // "id1,id2".
      this.subscriptions.add(ApiClients.getInstance().createGroup(StringUtils.joinWithSeparator(this.memberIds, ","), this.groupName.getText().toString()).subscribeOn(RemoteRepository.networkScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSubscriber(this, "Create group subscriber") {
         @Override
         public void onNext(Object o) {
            this.handleGroupCreated((VideoGroup)o);
         }

         @Override
         public void onError(Throwable throwable) {
            // On failure the progress is hidden and a toast is shown, while memberIds and the
            // fields keep their values so create can be tapped again.
            super.onError(throwable);
            Logger.error("Failed to create group", throwable);
            NewGroupActivity.this.hideProgress();
            ToastModel.newBuilder().setMessage("Unable to create your group, please try again later.").setEmoji("\ud83d\udc94").setDuration(0).build().show(NewGroupActivity.this);
         }

         public void handleGroupCreated(VideoGroup videoGroup) {
            super.onNext(videoGroup);
            // The returned group is stored through BucketTable before progress is hidden and the
            // screen is left.
            BucketTable.getInstance(NewGroupActivity.this).updateGroup(videoGroup);
            NewGroupActivity.this.hideProgress();
            if(NewGroupActivity.this.isOnboarding) {
               BootstrapActivity.startNormalFlow(NewGroupActivity.this, new Bundle());
            } else {
               // finishAffinity closes this activity and the activities below it in the task that
               // share its affinity.
               NewGroupActivity.this.finishAffinity();
            }

         }
      }));
   }

   @OnFocusChange({R.id.group_name_edit_text})
   public void onGroupNameEditTextFocusChange() {
      // Hides the keyboard only when the name field has lost focus; gaining focus leaves the
      // keyboard alone.
      if(!this.groupName.isFocused()) {
         InputMethodManager in = (InputMethodManager)this.getSystemService("input_method");
         in.hideSoftInputFromWindow(this.groupName.getWindowToken(), 0);
      }
   }

   @OnClick({R.id.new_group})
   public void onNewGroupBackgroundClicked() {
      // Clearing focus here triggers the focus-change handler above, which then hides the
      // keyboard.
      if(this.groupName.isFocused()) {
         this.groupName.clearFocus();
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      switch(requestCode) {
      case 33:
         if(resultCode == -1) {
            // Every returned id is added to memberIds, even one for which no employee record is
            // found below.
            ArrayList<String> selectedIds = data.getStringArrayListExtra("selected_ids");
            this.memberIds.addAll(selectedIds);
            int position = 0;

            for(String id : selectedIds) {
               Employee employee = HelpfulApplication.getEmployee(id);
               if(employee != null) {
                  // position counts only recipients actually added, so unknown or duplicate ids
                  // leave no gaps, and it restarts at 0 for each result.
                  EmployeeRecipient recipient = new EmployeeRecipient(employee, position);
                  // contains relies on EmployeeRecipient equality to skip employees already shown
                  // in the members field.
                  if(!this.sendToTextView.getObjects().contains(recipient)) {
                     this.sendToTextView.addObject(recipient);
                     ++position;
                  }
               }
            }
         }
         break;
      default:
         break;
      }

   }
}
