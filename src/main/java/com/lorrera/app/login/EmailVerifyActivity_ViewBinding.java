/*
 * Connects EmailVerifyActivity to its layout. The constructor stores the explanation text view
 * into the activity and attaches click listeners to three buttons that call the activity's
 * handlers. The button views are kept so unbind can detach those listeners and drop every
 * reference. unbind works once and throws on a second call.
 */
package com.lorrera.app.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class EmailVerifyActivity_ViewBinding<T extends EmailVerifyActivity> implements Unbinder {
	protected T target;

	private View needHelpButton;
	private View useDifferentEmailButton;
	private View backButton;

	@UiThread
	public EmailVerifyActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// Throws if the id is missing or the view has another type; the description string names
		// the field in that error.
		target.explanationTextView = Utils.findRequiredViewAsType(source, R.id.explanation_text, "field 'explanationTextView'", TextView.class);
		view = Utils.findRequiredView(source, R.id.need_help_button, "method 'resendVerificationEmail'");
		needHelpButton = view;
		// The debouncing listener ignores a click that comes before the previous one has been
		// handled, so a quick double tap does not send two resend requests.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.resendVerificationEmail();
			}
		});
		view = Utils.findRequiredView(source, R.id.use_different_email_button, "method 'clickedUseADifferentEmail'");
		useDifferentEmailButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickedUseADifferentEmail();
			}
		});
		view = Utils.findRequiredView(source, R.id.back_button, "method 'onScreenBackButtonPressed'");
		backButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onScreenBackButtonPressed();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// target is nulled at the end of the first unbind, so a second call ends here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.explanationTextView = null;

		needHelpButton.setOnClickListener(null);
		needHelpButton = null;
		useDifferentEmailButton.setOnClickListener(null);
		useDifferentEmailButton = null;
		backButton.setOnClickListener(null);
		backButton = null;

		this.target = null;
	}
}
