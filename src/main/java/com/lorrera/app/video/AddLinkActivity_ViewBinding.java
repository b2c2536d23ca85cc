/*
 * Connects AddLinkActivity's views to its fields and handlers. The constructor looks up the edit
 * text, Save and back views in the given source, stores the first two in the target, and attaches
 * listeners that call the target's methods. It keeps its own references to the views and the
 * watcher so that unbind can detach them and clear the target's fields; unbind may run only once.
 */
package com.lorrera.app.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class AddLinkActivity_ViewBinding<T extends AddLinkActivity> implements Unbinder {
  protected T target;

  private View linkEditTextView;

  private TextWatcher textWatcher;

  private View saveButtonView;

  private View backButtonView;

  @UiThread
  public AddLinkActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming this field and method if the layout lacks the
    // id.
    view = Utils.findRequiredView(source, R.id.add_link_edit_text, "field 'linkEditText' and method 'afterTextChanged'");
    target.linkEditText = Utils.castView(view, R.id.add_link_edit_text, "field 'linkEditText'", EditText.class);
    linkEditTextView = view;
    // Only the after-change callback is forwarded, matching the AFTER_TEXT_CHANGED binding on the
    // target.
    textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(textWatcher);
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'saveButtonPressed'");
    target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", TextView.class);
    saveButtonView = view;
    // DebouncingOnClickListener drops clicks that follow one another too quickly, so a double tap
    // calls saveButtonPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.saveButtonPressed();
      }
    });
    // The back button has no target field; the view is kept here only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'backButtonPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.backButtonPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.linkEditText = null;
    target.saveButton = null;

    ((TextView) linkEditTextView).removeTextChangedListener(textWatcher);
    textWatcher = null;
    linkEditTextView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
