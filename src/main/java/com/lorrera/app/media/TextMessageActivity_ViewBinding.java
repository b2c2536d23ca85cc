/*
 * Binds the views of a text-message screen to fields of the target and routes their events to its
 * methods. Text edits go to afterTextChanged, clicks on four views reach target methods through
 * debouncing listeners, and touches on the color area go to onTouch. The constructor runs once
 * with the inflated root view. unbind then clears every target field and detaches every listener,
 * and calling unbind a second time throws.
 */
package com.lorrera.app.media;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class TextMessageActivity_ViewBinding<T extends TextMessageActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind; a null value marks the bindings as
   * already cleared.
   */
  protected T target;

  /**
   * Handles to the views that received listeners, kept so unbind can detach those listeners; views
   * bound only as fields need no handle here.
   */
  private View viewText;

  /**
   * Kept so unbind can remove this exact watcher instance from the text view.
   */
  private TextWatcher textWatcher;

  private View viewBackButton;

  private View viewSendButton;

  private View viewGroupInfo;

  private View viewAddLinkButton;

  private View viewColorClicker;

  @UiThread
  public TextMessageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.text, "field 'editText' and method 'afterTextChanged'");
    // castView fails if the found view is not an AppCompatEditText.
    target.editText = Utils.castView(view, R.id.text, "field 'editText'", AppCompatEditText.class);
    viewText = view;
    // Only afterTextChanged forwards to the target; the other two callbacks are empty, so the
    // target gets one call per change, after the text has changed.
    textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterTextChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(textWatcher);
    view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackPressed'");
    target.backButton = Utils.castView(view, R.id.back_button, "field 'backButton'", ImageView.class);
    viewBackButton = view;
    // doClick forwards to target.onBackPressed; the debouncing listener can drop rapid repeated
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    // Field-only bindings: no listener is attached, so no handle is saved.
    target.addLinkImageView = Utils.findRequiredViewAsType(source, R.id.add_link_image_view, "field 'addLinkImageView'", ImageView.class);
    target.addLinkCaption = Utils.findRequiredViewAsType(source, R.id.add_link_caption, "field 'addLinkCaption'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onSendClicked'");
    target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", TextView.class);
    viewSendButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClicked();
      }
    });
    target.textContainer = Utils.findRequiredViewAsType(source, R.id.text_parent, "field 'textContainer'", FrameLayout.class);
    target.characterCountTextView = Utils.findRequiredViewAsType(source, R.id.character_count_text_view, "field 'characterCountTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.group_info, "field 'groupInfoView' and method 'onClickFullMemberList'");
    target.groupInfoView = Utils.castView(view, R.id.group_info, "field 'groupInfoView'", ViewGroup.class);
    viewGroupInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFullMemberList();
      }
    });
    target.groupTitleTextView = Utils.findRequiredViewAsType(source, R.id.group_title, "field 'groupTitleTextView'", TextView.class);
    target.recipientsListTextView = Utils.findRequiredViewAsType(source, R.id.recipients_list, "field 'recipientsListTextView'", TextView.class);
    // add_link_button and color_clicker get listeners but no target field.
    view = Utils.findRequiredView(source, R.id.add_link_button, "method 'addLinkButton'");
    viewAddLinkButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addLinkButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.color_clicker, "method 'onTouch'");
    viewColorClicker = view;
    // Returns the target's onTouch result, so the target decides whether the touch is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p1);
      }
    });
    // R.id.text and R.id.text_parent are looked up again, so the list holds the same view objects
    // as editText and textContainer, plus the root view.
    target.viewsThatChangeWithBgColor = Utils.listOf(Utils.findRequiredView(source, R.id.root, "field 'viewsThatChangeWithBgColor'"), Utils.findRequiredView(source, R.id.text, "field 'viewsThatChangeWithBgColor'"), Utils.findRequiredView(source, R.id.text_parent, "field 'viewsThatChangeWithBgColor'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears every field the constructor set, so the target keeps no view references after
    // unbinding.
    target.editText = null;
    target.backButton = null;
    target.addLinkImageView = null;
    target.addLinkCaption = null;
    target.sendButton = null;
    target.textContainer = null;
    target.characterCountTextView = null;
    target.groupInfoView = null;
    target.groupTitleTextView = null;
    target.recipientsListTextView = null;
    target.viewsThatChangeWithBgColor = null;

    ((TextView) viewText).removeTextChangedListener(textWatcher);
    textWatcher = null;
    viewText = null;
    // Each listener is detached before its view handle is nulled; once the handle is nulled,
    // nothing is left to detach it with.
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
    viewSendButton.setOnClickListener(null);
    viewSendButton = null;
    viewGroupInfo.setOnClickListener(null);
    viewGroupInfo = null;
    viewAddLinkButton.setOnClickListener(null);
    viewAddLinkButton = null;
    viewColorClicker.setOnTouchListener(null);
    viewColorClicker = null;

    // Nulled last, so any later unbind call fails the check above.
    this.target = null;
  }
}
