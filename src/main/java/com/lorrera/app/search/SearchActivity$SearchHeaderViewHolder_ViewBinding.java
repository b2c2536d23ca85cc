/*
 * Looks up the header row's title view inside a given root view and stores it in the holder's
 * title field; unbind clears that field again.
 */
package com.lorrera.app.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;

public class SearchActivity$SearchHeaderViewHolder_ViewBinding<T extends SearchActivity.SearchHeaderViewHolder>
		implements Unbinder {
	
	protected T target;
	
	@UiThread
	public SearchActivity$SearchHeaderViewHolder_ViewBinding(T target,
			View source) {
		
		this.target = target;
		
		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", CustomFontTextView.class);
	}
	
	@Override
	@CallSuper
	public void unbind() {
		
		T target = this.target;
		// A second unbind finds the target already null and throws, so each binding can be unbound
		// only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		
		target.title = null;
		
		this.target = null;
	}
}
