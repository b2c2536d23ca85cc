/*
 * Connects SignInCreatePasswordFragment to its inflated layout. Each of the three edit texts gets
 * a TextWatcher that calls onTextFieldValueChanged on every change, so the sign-up button is
 * rechecked as the user types. The sign-up and back buttons get debouncing click listeners. Every
 * watched view and its watcher are kept in fields so unbind can remove exactly the listeners added
 * here. unbind works once and throws on a second call.
 */
package com.lorrera.app.login;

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
import com.lorrera.app.views.CustomFontButton;
import com.lorrera.app.views.CustomFontEditText;
import com.lorrera.app.views.CustomFontTextView;

public class SignInCreatePasswordFragment_ViewBinding<T extends SignInCreatePasswordFragment> implements Unbinder {
	protected T target;

	/**
	 * Each watcher instance is kept beside its view because removeTextChangedListener needs the
	 * same object that was added.
	 */
	private View passwordView;
	private TextWatcher passwordTextWatcher;
	private View firstNameView;
	private TextWatcher firstNameTextWatcher;
	private View lastNameView;
	private TextWatcher lastNameTextWatcher;
	private View signUpButtonView;
	private View backButtonView;

	@UiThread
	public SignInCreatePasswordFragment_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		target.disclaimerTextView = Utils.findRequiredViewAsType(source, R.id.sign_up_create_password_disclaimer, "field 'disclaimerTextView'", CustomFontTextView.class);
		// A single lookup serves both the field and the listener; castView then checks the view's
		// type for the field.
		view = Utils.findRequiredView(source, R.id.sign_up_create_password_edit_text, "field 'passwordEditText' and method 'onTextFieldValueChanged'");
		target.passwordEditText = Utils.castView(view, R.id.sign_up_create_password_edit_text, "field 'passwordEditText'", CustomFontEditText.class);
		passwordView = view;
		// Only onTextChanged forwards to the fragment. It fires for every change to the text,
		// including text set in code, and the other two callbacks do nothing.
		passwordTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
				target.onTextFieldValueChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		};
		((TextView) view).addTextChangedListener(passwordTextWatcher);
		view = Utils.findRequiredView(source, R.id.sign_up_create_first_name_edit_text, "field 'firstNameEditText' and method 'onTextFieldValueChanged'");
		target.firstNameEditText = Utils.castView(view, R.id.sign_up_create_first_name_edit_text, "field 'firstNameEditText'", CustomFontEditText.class);
		firstNameView = view;
		firstNameTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
				target.onTextFieldValueChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		};
		((TextView) view).addTextChangedListener(firstNameTextWatcher);
		view = Utils.findRequiredView(source, R.id.sign_up_create_last_name_edit_text, "field 'lastNameEditText' and method 'onTextFieldValueChanged'");
		target.lastNameEditText = Utils.castView(view, R.id.sign_up_create_last_name_edit_text, "field 'lastNameEditText'", CustomFontEditText.class);
		lastNameView = view;
		lastNameTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
				target.onTextFieldValueChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		};
		((TextView) view).addTextChangedListener(lastNameTextWatcher);
		// The button is both a field, so the fragment can enable it, and a click target.
		view = Utils.findRequiredView(source, R.id.sign_up_create_password_next_button, "field 'signUpButton' and method 'onClick'");
		target.signUpButton = Utils.castView(view, R.id.sign_up_create_password_next_button, "field 'signUpButton'", CustomFontButton.class);
		signUpButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// The clicked view is passed on; the fragment uses its window token to hide the
				// keyboard.
				target.onClick(p0);
			}
		});
		target.emailTextView = Utils.findRequiredViewAsType(source, R.id.email_field, "field 'emailTextView'", TextView.class);
		target.rootViewGroup = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootViewGroup'", ViewGroup.class);
		// The back button is bound only for its click, so no fragment field is set.
		view = Utils.findRequiredView(source, R.id.back_button, "method 'clickedOnScreenBackButton'");
		backButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickedOnScreenBackButton();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// target is nulled at the end of the first unbind, so a second call throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.disclaimerTextView = null;
		target.passwordEditText = null;
		target.firstNameEditText = null;
		target.lastNameEditText = null;
		target.signUpButton = null;
		target.emailTextView = null;
		target.rootViewGroup = null;

		((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
		passwordTextWatcher = null;
		passwordView = null;
		((TextView) firstNameView).removeTextChangedListener(firstNameTextWatcher);
		firstNameTextWatcher = null;
		firstNameView = null;
		((TextView) lastNameView).removeTextChangedListener(lastNameTextWatcher);
		lastNameTextWatcher = null;
		lastNameView = null;
		signUpButtonView.setOnClickListener(null);
		signUpButtonView = null;
		backButtonView.setOnClickListener(null);
		backButtonView = null;

		// Marks the binding as cleared for the check at the top of unbind.
		this.target = null;
	}
}
