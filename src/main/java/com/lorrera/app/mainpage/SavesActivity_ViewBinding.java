/*
 * Connects a SavesActivity to its layout. The constructor looks up the recycler view, title text
 * and search field by id and stores them in the target's fields. It also makes back-button clicks,
 * debounced, call target.backButton(). unbind() reverses this by nulling the fields, detaching the
 * click listener and dropping the target.
 */
package com.lorrera.app.mainpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class SavesActivity_ViewBinding<T extends SavesActivity> implements Unbinder {
  protected T target;

  private View backButtonView;

  @UiThread
  public SavesActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.navigationBarTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'navigationBarTextView'", TextView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_bar_text_view, "field 'searchEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'backButton'");
    // Kept so unbind can later remove the click listener from this view.
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.navigationBarTextView = null;
    target.searchEditText = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
