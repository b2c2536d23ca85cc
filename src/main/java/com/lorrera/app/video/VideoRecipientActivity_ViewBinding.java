/*
 * Binds the recipient picker activity to its layout. The search field gets a text watcher that
 * hands each finished edit to afterSearchChanged. The send, saves, share, back, group list and add
 * user controls get debounced click listeners that call the matching activity methods. Other views
 * are stored in fields for the activity's own use, and unbind reverses all of this once.
 */
package com.lorrera.app.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class VideoRecipientActivity_ViewBinding<T extends VideoRecipientActivity> implements Unbinder {
  protected T target;

  /**
   * The search view and its watcher are kept together so unbind removes the exact watcher that was
   * added.
   */
  private View searchView;

  private TextWatcher searchTextWatcher;

  /**
   * Kept only to clear click listeners in unbind. The back, group list and add user views have no
   * activity fields.
   */
  private View sendButtonView;

  private View savesButtonView;

  private View shareButtonView;

  private View backButtonView;

  private View groupListWrapperView;

  private View addUserButtonView;

  @UiThread
  public VideoRecipientActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The cast requires the search view to be a SendToTextView. It is also treated as a TextView
    // below so the watcher can be added.
    view = Utils.findRequiredView(source, R.id.recipient_search_view, "field 'searchInputView' and method 'afterSearchChanged'");
    target.searchInputView = Utils.castView(view, R.id.recipient_search_view, "field 'searchInputView'", SendToTextView.class);
    searchView = view;
    // Unlike the cue card binding, search forwards from afterTextChanged, so afterSearchChanged
    // gets the Editable after the change is applied. The other two callbacks are empty.
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterSearchChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    // Send clicks go to onSendClicked, and the listener ignores clicks arriving too soon after
    // another.
    view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onSendClicked'");
    target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", TextView.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendClicked();
      }
    });
    // The recipient list, group title, send container, footers and directory list are looked up
    // only, with nothing attached.
    target.recipientListTextView = Utils.findRequiredViewAsType(source, R.id.recipients_list, "field 'recipientListTextView'", TextView.class);
    target.groupTitleTextView = Utils.findRequiredViewAsType(source, R.id.group_title, "field 'groupTitleTextView'", TextView.class);
    target.sendContainer = Utils.findRequiredViewAsType(source, R.id.send_container, "field 'sendContainer'", ViewGroup.class);
    // The saves button is stored as addToSavesButton and toggles through toggledSaves.
    view = Utils.findRequiredView(source, R.id.saves_button, "field 'addToSavesButton' and method 'toggledSaves'");
    target.addToSavesButton = Utils.castView(view, R.id.saves_button, "field 'addToSavesButton'", ImageView.class);
    savesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggledSaves();
      }
    });
    target.typeValidEmailFooter = Utils.findRequiredViewAsType(source, R.id.type_valid_email, "field 'typeValidEmailFooter'", ViewGroup.class);
    target.addEmailFooter = Utils.findRequiredViewAsType(source, R.id.add_email_footer, "field 'addEmailFooter'", ViewGroup.class);
    target.recipientRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_recipient_directory_recycler_view, "field 'recipientRecyclerView'", RecyclerView.class);
    // Share button clicks call onClickShare.
    view = Utils.findRequiredView(source, R.id.share_button, "field 'shareButton' and method 'onClickShare'");
    target.shareButton = Utils.castView(view, R.id.share_button, "field 'shareButton'", ImageView.class);
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShare();
      }
    });
    // Back, group list and add user are click-only views with no field, but a missing id still
    // fails the bind.
    view = Utils.findRequiredView(source, R.id.recipient_toolbar_back_button, "method 'onBackPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.group_list_wrapper, "method 'pressedFullMemberList'");
    groupListWrapperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pressedFullMemberList();
      }
    });
    view = Utils.findRequiredView(source, R.id.recipient_toolbar_add_user, "method 'clickedAdd'");
    addUserButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickedAdd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are cleared first. Then the watcher and each click listener are detached, and the
    // held references are dropped.
    target.searchInputView = null;
    target.sendButton = null;
    target.recipientListTextView = null;
    target.groupTitleTextView = null;
    target.sendContainer = null;
    target.addToSavesButton = null;
    target.typeValidEmailFooter = null;
    target.addEmailFooter = null;
    target.recipientRecyclerView = null;
    target.shareButton = null;

    ((TextView) searchView).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    searchView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    savesButtonView.setOnClickListener(null);
    savesButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    groupListWrapperView.setOnClickListener(null);
    groupListWrapperView = null;
    addUserButtonView.setOnClickListener(null);
    addUserButtonView = null;

    this.target = null;
  }
}
