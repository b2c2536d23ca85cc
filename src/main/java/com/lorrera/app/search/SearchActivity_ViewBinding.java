/*
 * Connects the search screen to its layout. It looks up the list, the search field and the
 * empty-state view into the activity's fields, forwards every text change in the field to
 * textChanged, and routes back-button clicks to onBackPressed. It keeps the field, the watcher and
 * the back button so that unbind can detach both listeners after clearing the fields. A second
 * unbind throws.
 */
package com.lorrera.app.search;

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
import com.lorrera.app.views.CustomFontEditText;

public class SearchActivity_ViewBinding<T extends SearchActivity>
		implements Unbinder {
	
	private TextWatcher textWatcher;
	private View searchFieldView;
	private View backButtonView;
	protected T target;
	
	@UiThread
	public SearchActivity_ViewBinding(final T target,
			final View source) {
		
		this.target = target;
		
		target.recyclerView = Utils.findRequiredViewAsType(source,
				R.id.search_recycler_view,
				"field 'recyclerView'",
				RecyclerView.class);
		View view;
		view = Utils.findRequiredView(source, R.id.search_field, "field 'searchField' and method 'textChanged'");
		target.searchField = Utils.castView(view, R.id.search_field, "field 'searchField'", CustomFontEditText.class);
		searchFieldView = view;
		// Only onTextChanged forwards anything, and it passes the field's whole current text
		// rather than just the changed range; the other two callbacks do nothing.
		textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence text,
					final int start,
					final int before,
					final int count) {
				
				target.textChanged(text);
			}
			
			@Override
			public void beforeTextChanged(final CharSequence text,
					final int start,
					final int count,
					final int after) {
				
			}
			
			@Override
			public void afterTextChanged(final Editable editable) {
				
			}
		};
		((TextView) view).addTextChangedListener(textWatcher);
		target.emptyStateView = Utils.findRequiredViewAsType(source,
				R.id.empty_state_view,
				"field 'emptyStateView'",
				ViewGroup.class);
		view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackPressed'");
		backButtonView = view;
		// ButterKnife's debouncing listener drops rapid repeat clicks, so a quick double tap leads
		// to a single onBackPressed.
		view.setOnClickListener(new DebouncingOnClickListener() {
			
			@Override
			public void doClick(final View v) {
				
				target.onBackPressed();
			}
		});
	}
	
	@Override
	@CallSuper
	public void unbind() {
		
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		
		// After the fields are nulled, the watcher is removed from the field, so textChanged can
		// no longer be reached through this binding.
		target.recyclerView = null;
		target.searchField = null;
		target.emptyStateView = null;
		
		((TextView) searchFieldView).removeTextChangedListener(textWatcher);
		textWatcher = null;
		searchFieldView = null;
		backButtonView.setOnClickListener(null);
		backButtonView = null;
		
		this.target = null;
	}
}
