/*
 * Connects NewGroupActivity's views to its fields and handler methods. The constructor looks up
 * each view in the source hierarchy, stores it on the target where a field exists, and attaches
 * listeners that forward events to the target. The views and text watchers are also kept in this
 * object so unbind can detach exactly the listeners it added and drop every reference. The
 * constructor runs once before unbind, and unbind may run only once.
 */
package com.lorrera.app.connector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.video.SendToTextView;
import com.lorrera.app.views.CustomFontEditText;
import com.lorrera.app.views.HelpfulTextButton;

public class NewGroupActivity_ViewBinding<T extends NewGroupActivity> implements Unbinder {
  protected T target;

  private View createButtonView;

  private View groupNameView;

  private TextWatcher groupNameTextWatcher;

  private View membersView;

  private TextWatcher membersTextWatcher;

  private View newGroupView;

  private View backButtonView;

  private View addMembersView;

  @UiThread
  public NewGroupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and castView throws if the view
    // is not a HelpfulTextButton. The description string names the field and method for that error
    // message.
    view = Utils.findRequiredView(source, R.id.create_button, "field 'createButton' and method 'createGroup'");
    target.createButton = Utils.castView(view, R.id.create_button, "field 'createButton'", HelpfulTextButton.class);
    createButtonView = view;
    // A debouncing listener keeps quick repeated taps from each calling createGroup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createGroup();
      }
    });
    view = Utils.findRequiredView(source, R.id.group_name_edit_text, "field 'groupName', method 'onGroupNameEditTextFocusChange', and method 'textChanged'");
    target.groupName = Utils.castView(view, R.id.group_name_edit_text, "field 'groupName'", CustomFontEditText.class);
    groupNameView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onGroupNameEditTextFocusChange();
      }
    });
    // Only onTextChanged forwards to textChanged, so it runs once per edit of the group name; the
    // other two callbacks are required by the interface and do nothing.
    groupNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.textChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(groupNameTextWatcher);
    // The members field uses the same textChanged handler as the group name, so the target cannot
    // tell from the call alone which field changed.
    view = Utils.findRequiredView(source, R.id.members_edit_text, "field 'sendToTextView', method 'textChanged', and method 'clickedAddMembers'");
    target.sendToTextView = Utils.castView(view, R.id.members_edit_text, "field 'sendToTextView'", SendToTextView.class);
    membersView = view;
    membersTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.textChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(membersTextWatcher);
    // The result of clickedAddMembers goes back to the framework: when it returns true the touch
    // is consumed, and the text view's own handling of that event does not run.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.clickedAddMembers(event);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_group, "method 'onNewGroupBackgroundClicked'");
    newGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNewGroupBackgroundClicked();
      }
    });
    // add_members forwards touches to the same clickedAddMembers as the members text view, so both
    // areas react the same way.
    view = Utils.findRequiredView(source, R.id.add_members, "method 'clickedAddMembers'");
    addMembersView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.clickedAddMembers(event);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails instead of touching views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Target fields are cleared first so the activity stops holding the views once unbinding is
    // done.
    target.createButton = null;
    target.groupName = null;
    target.sendToTextView = null;

    createButtonView.setOnClickListener(null);
    createButtonView = null;
    // The watcher instance stored at bind time has to be passed back here, because
    // removeTextChangedListener removes only that exact object.
    groupNameView.setOnFocusChangeListener(null);
    ((TextView) groupNameView).removeTextChangedListener(groupNameTextWatcher);
    groupNameTextWatcher = null;
    groupNameView = null;
    ((TextView) membersView).removeTextChangedListener(membersTextWatcher);
    membersTextWatcher = null;
    membersView.setOnTouchListener(null);
    membersView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    newGroupView.setOnClickListener(null);
    newGroupView = null;
    addMembersView.setOnTouchListener(null);
    addMembersView = null;

    // Nulling target is what makes the guard above reject a repeated unbind.
    this.target = null;
  }
}
