/*
 * Stores three views of the sign-in layout into SignInActivity's fields and clears them again on
 * unbind. No listeners are attached.
 */
package com.lorrera.app.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class SignInActivity_ViewBinding<T extends SignInActivity> implements Unbinder {
	protected T target;

	@UiThread
	public SignInActivity_ViewBinding(T target, View source) {
		this.target = target;

		// Each lookup throws if its id is absent or the view has the wrong type, naming the field
		// in the message.
		target.contentContainer = Utils.findRequiredViewAsType(source, R.id.sign_in_content_container, "field 'contentContainer'", LinearLayout.class);
		target.rootView = Utils.findRequiredViewAsType(source, R.id.sign_in_root_view, "field 'rootView'", RelativeLayout.class);
		target.signInSpinner = Utils.findRequiredViewAsType(source, R.id.sign_in_spinner, "field 'signInSpinner'", ProgressBar.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// The first unbind nulls target, so any later call throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.contentContainer = null;
		target.rootView = null;
		target.signInSpinner = null;

		this.target = null;
	}
}
