/*
 * Connects a GiphyListLayout to its inflated views. The constructor looks up the search field and
 * the gif RecyclerView by id, stores them in the target's fields, and attaches a text watcher that
 * calls the target's changedSearchTerm on every text change. unbind undoes this, nulling the
 * fields and detaching the watcher, and may run only once per instance.
 */
package com.lorrera.app.video.giphy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class GiphyListLayout_ViewBinding<T extends GiphyListLayout> implements Unbinder {
  protected T target;

  private View searchTextView;

  /**
   * Held so that unbind can remove this same watcher instance from searchTextView.
   */
  private TextWatcher searchTextWatcher;

  @UiThread
  public GiphyListLayout_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, naming the field and method in its message.
    view = Utils.findRequiredView(source, R.id.search_text_view, "field 'searchGifEditView' and method 'changedSearchTerm'");
    target.searchGifEditView = Utils.castView(view, R.id.search_text_view, "field 'searchGifEditView'", EditText.class);
    searchTextView = view;
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on each edit, before afterTextChanged; the other two callbacks do nothing.
        target.changedSearchTerm();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gif_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchGifEditView = null;
    target.recyclerView = null;

    ((TextView) searchTextView).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    searchTextView = null;

    this.target = null;
  }
}
