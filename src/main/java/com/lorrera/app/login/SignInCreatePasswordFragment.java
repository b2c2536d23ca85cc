/*
 * Sign-up step where the user enters a first name, last name and password for an email given at
 * creation. The email goes from newInstance into the field, is saved in onSaveInstanceState and
 * restored by showEmail. Any edit to the three fields decides whether the sign-up button is
 * enabled. Tapping it checks the password length, then posts a SignUpRequest on the event bus for
 * others to handle. The back button posts a LogoutEvent. onViewCreated sets inputMethodManager,
 * which onClick and focusFirstName use afterwards.
 */
package com.lorrera.app.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorrera.app.BaseFragment;
import com.lorrera.app.R;
import com.lorrera.app.analytics.OnboardingEvent;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.SignUpRequest;
import com.lorrera.app.login.auth.LogoutEvent;
import com.lorrera.app.utils.Analytics;
import com.lorrera.app.utils.IntentUtils;
import com.lorrera.app.utils.LinkSpan;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.CustomFontButton;
import com.lorrera.app.views.CustomFontEditText;
import com.lorrera.app.views.CustomFontTextView;

public class SignInCreatePasswordFragment extends BaseFragment {


	/**
	 * Set by newInstance and by showEmail. newInstance also puts it in the arguments, but this
	 * fragment never reads them back.
	 */
	public String email;

	@BindView (R.id.sign_up_create_password_edit_text) CustomFontEditText passwordEditText;
	@BindView (R.id.sign_up_create_first_name_edit_text) CustomFontEditText firstNameEditText;
	@BindView (R.id.sign_up_create_last_name_edit_text) CustomFontEditText lastNameEditText;
	@BindView (R.id.sign_up_create_password_next_button) CustomFontButton signUpButton;
	@BindView (R.id.sign_up_create_password_disclaimer) CustomFontTextView disclaimerTextView;
	@BindView (R.id.email_field) TextView emailTextView;
	@BindView (R.id.root_view) ViewGroup rootViewGroup;

	/**
	 * Set in onViewCreated; hideKeyboard does not use it and looks up its own manager instead.
	 */
	InputMethodManager inputMethodManager;

	/**
	 * Shows a modal alert whose only button, "Ok", just dismisses it.
	 */
	public void showError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Error")
				.setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * A null email leaves the arguments empty and the field null, so showEmail then shows an empty
	 * string.
	 */
	public static SignInCreatePasswordFragment newInstance(@Nullable String email) {
		Bundle args = new Bundle();
		SignInCreatePasswordFragment fragment = new SignInCreatePasswordFragment();
		if (email != null) {
			args.putString("email", email);
			fragment.email = email;
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the container adds the returned view itself.
		View rootView = inflater.inflate(R.layout.sign_up_create_password_layout, container, false);
		ButterKnife.bind(this, rootView);

		showEmail(savedInstanceState);

		// Touching the background hides the keyboard. Returning false leaves the touch unconsumed,
		// so normal handling goes on.
		rootViewGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideKeyboard();
				return false;
			}
		});
		return rootView;
	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)
				getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(rootViewGroup.getWindowToken(), 0);
	}

	/**
	 * Shows the email from the saved state, else the one passed to the fragment;
	 * an empty string if neither is set.
	 */
	private void showEmail(@Nullable Bundle savedInstanceState) {
		String finalEmail = null;

		// A saved state takes priority; onSaveInstanceState put the email there, and it is kept in
		// the field again for the next save.
		if (savedInstanceState != null) {
			finalEmail = savedInstanceState.getString("email");
			email = finalEmail;
		} else if (email != null) {
			finalEmail = email;
		}

		if (finalEmail == null) {
			finalEmail = "";
		}

		emailTextView.setText(finalEmail);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The field may be null; showEmail turns that into an empty string on restore.
		outState.putString("email", email);
	}

	@OnClick (R.id.sign_up_create_password_next_button)
	public void onClick(View v) {
		String password = passwordEditText.getText().toString();
		String firstName = firstNameEditText.getText().toString();
		String lastName = lastNameEditText.getText().toString();
		// Length is checked before blankness. "abc" shows the error. Six spaces pass this check
		// but fail the blank check below, so the tap does nothing. The button is enabled only when
		// all three fields are non-blank, so a short password is caught here and not by
		// onTextFieldValueChanged.
		if (password.length() < 6) {
			showError("Please use a password with 6 or more characters.");
		} else if (!StringUtils.isNullOrBlank(password) && !StringUtils.isNullOrBlank(lastName) && !StringUtils.isNullOrBlank(firstName)) {
			Analytics.trackOnboardingStep(getContext(), OnboardingEvent.OnboardingStep.INPUT_PASSWORD, null, null);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The names and password are posted as typed, without trimming; the email is not part
			// of the request.
			EventBus.getInstance().post(new SignUpRequest(password, firstName, lastName));
		}
	}

	@OnTextChanged ({R.id.sign_up_create_first_name_edit_text, R.id.sign_up_create_last_name_edit_text, R.id.sign_up_create_password_edit_text})
	public void onTextFieldValueChanged() {
		String password = passwordEditText.getText().toString();
		String firstName = firstNameEditText.getText().toString();
		String lastName = lastNameEditText.getText().toString();
		// Enabled only when all three fields are non-blank. Length is not considered here, so a
		// five-character password still enables the button.
		signUpButton.setEnabled(!StringUtils.isNullOrBlank(password) && !StringUtils.isNullOrBlank(firstName) && !StringUtils.isNullOrBlank(lastName));
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reads the same bundle as the call in onCreateView, so it shows the same email again.
		showEmail(savedInstanceState);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		String disclaimerText = getString(R.string.sign_up_disclaimer);
		disclaimerTextView.setText(disclaimerText);
		// The link spans are built on this copy. The setText with it below replaces the plain text
		// set just above.
		SpannableStringBuilder insertText = new SpannableStringBuilder(disclaimerText);
		int highlightColor = getResources().getColor(R.color.helpful_blue_semi_bright);

		// Tapping the span opens its URL with an ACTION_VIEW intent through
		// IntentUtils.startActivityIfAvailable.
		new LinkSpan(insertText, "https://www.product.example/integrations-data-privacy", highlightColor, disclaimerText, "Privacy Policy") {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getUrl()));
				IntentUtils.startActivityIfAvailable(getActivity(), intent);
			}
		};
		new LinkSpan(insertText, "https://www.product.example/terms-of-use", highlightColor, disclaimerText, "Terms of Use") {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getUrl()));
				IntentUtils.startActivityIfAvailable(getActivity(), intent);
			}
		};
		// A transparent highlight keeps a tapped link from tinting its background. The
		// LinkMovementMethod below is what lets the spans receive taps.
		disclaimerTextView.setHighlightColor(Color.TRANSPARENT);
		disclaimerTextView.setText(insertText, TextView.BufferType.SPANNABLE);
		disclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());

		// Must come after inputMethodManager is set above, because focusFirstName uses it.
		focusFirstName();
	}

	private void focusFirstName() {
		firstNameEditText.requestFocus();
		// SHOW_FORCED opens the keyboard even though the user has not tapped a field.
		inputMethodManager.showSoftInput(firstNameEditText, InputMethodManager.SHOW_FORCED);
	}

	@OnClick (R.id.back_button) public void clickedOnScreenBackButton() {
		hideKeyboard();
		// Only posts the event; what happens next is up to its subscribers.
		EventBus.getInstance().post(new LogoutEvent());
	}
}
