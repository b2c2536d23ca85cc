/*
 * Wires an AddPeopleActivity to its layout. Each required view is looked up by id, cast where a
 * field needs a specific type, and stored in the target, while the add and back buttons get
 * debounced click handlers and the search input gets a text watcher. The view references and the
 * watcher are kept here so that unbind can detach exactly what the constructor attached, then
 * clear the target's fields; a second unbind throws.
 */
package com.lorrera.app.video.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.video.SendToTextView;

public class AddPeopleActivity_ViewBinding<T extends AddPeopleActivity> implements Unbinder {
  protected T target;

  private View addButtonView;

  private View backButtonView;

  private View searchInputView;

  private TextWatcher searchTextWatcher;

  @UiThread
  public AddPeopleActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.add_button, "field 'addButton' and method 'onAddClicked'");
    target.addButton = Utils.castView(view, R.id.add_button, "field 'addButton'", TextView.class);
    addButtonView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before calling onAddClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.member_search_view, "field 'searchInputView' and method 'afterSearchChanged'");
    // The view must be a SendToTextView for this cast, and the watcher below is added through a
    // TextView cast, so it must also extend TextView.
    target.searchInputView = Utils.castView(view, R.id.member_search_view, "field 'searchInputView'", SendToTextView.class);
    searchInputView = view;
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(android.text.Editable s) {
        // Only afterTextChanged forwards, passing the final Editable once an edit is complete.
        target.afterSearchChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    target.typeValidEmailFooter = Utils.findRequiredViewAsType(source, R.id.type_valid_email, "field 'typeValidEmailFooter'", ViewGroup.class);
    target.addEmailFooter = Utils.findRequiredViewAsType(source, R.id.add_email_footer, "field 'addEmailFooter'", ViewGroup.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The back button is bound only for its click; the target has no field for it.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackPressed'");
    backButtonView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.addButton = null;
    target.searchInputView = null;
    target.typeValidEmailFooter = null;
    target.addEmailFooter = null;
    target.recyclerView = null;

    // Listeners are removed through the views stored here, not the target's fields, because those
    // fields were nulled just above.
    addButtonView.setOnClickListener(null);
    addButtonView = null;

    ((TextView) searchInputView).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    searchInputView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
