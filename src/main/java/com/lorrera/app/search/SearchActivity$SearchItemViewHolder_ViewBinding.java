/*
 * Wires one search result row by looking up its picture view, title and subtitle inside the row's
 * root view and storing them in the holder. Unbind nulls all three fields and then drops the
 * target.
 */
package com.lorrera.app.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.MultiEmployeePictureView;

public class SearchActivity$SearchItemViewHolder_ViewBinding<T extends SearchActivity.SearchItemViewHolder>
		implements Unbinder {
	
	protected T target;
	
	@UiThread
	public SearchActivity$SearchItemViewHolder_ViewBinding(T target,
			View source) {
		
		this.target = target;
		
		// Each lookup throws if the id is absent or the view has a different type, so the row
		// layout must contain all three views.
		target.multiEmployeePictureView = Utils.findRequiredViewAsType(source,
				R.id.image_view,
				"field 'multiEmployeePictureView'",
				MultiEmployeePictureView.class);
		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", CustomFontTextView.class);
		target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", CustomFontTextView.class);
	}
	
	@Override
	@CallSuper
	public void unbind() {
		
		T target = this.target;
		// Any second call throws, because the target is cleared at the end of the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		
		target.multiEmployeePictureView = null;
		target.title = null;
		target.subtitle = null;
		
		this.target = null;
	}
}
