/*
 * Connects the cue card activity to its layout. The constructor looks up each required view,
 * stores it in the activity's fields, and forwards text changes and save and close clicks to the
 * activity's methods. It keeps references to the listened views so unbind can detach the listeners
 * and clear the fields, and unbind works only once.
 */
package com.lorrera.app.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontBullettedEditText;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.HelpfulTextButton;

public class VideoCueCardActivity_ViewBinding<T extends VideoCueCardActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the watcher from the same view.
   */
  private View editTextView;

  private TextWatcher editTextWatcher;

  private View saveButtonView;

  private View closeButtonView;

  @UiThread
  public VideoCueCardActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
    target.charCounter = Utils.findRequiredViewAsType(source, R.id.char_counter, "field 'charCounter'", CustomFontTextView.class);
    // findRequiredView throws if the layout lacks this id, so a missing view fails at bind time
    // rather than later.
    view = Utils.findRequiredView(source, R.id.edit_text, "field 'editText' and method 'textChanged'");
    target.editText = Utils.castView(view, R.id.edit_text, "field 'editText'", CustomFontBullettedEditText.class);
    editTextView = view;
    // Only onTextChanged forwards to the activity, once per edit; the other two callbacks are
    // empty.
    editTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.textChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editTextWatcher);
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'saveClicked'");
    target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", HelpfulTextButton.class);
    saveButtonView = view;
    // The debouncing listener drops clicks that arrive too soon after an earlier one, so a quick
    // double tap saves once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveClicked();
      }
    });
    // The close button gets a listener but no field.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onBackPressed'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are cleared first, and then each listener is removed so the views stop calling into
    // the activity.
    target.rootView = null;
    target.charCounter = null;
    target.editText = null;
    target.saveButton = null;

    ((TextView) editTextView).removeTextChangedListener(editTextWatcher);
    editTextWatcher = null;
    editTextView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    this.target = null;
  }
}
