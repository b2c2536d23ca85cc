/*
 * Shows the password step of sign-in: a password field, a sign-in button, a forgot-password
 * action, an error message and a disclaimer with two tappable links. A password leaves the
 * fragment only as a PasswordSubmitEvent posted on the shared EventBus, from either the keyboard's
 * Go action or the button. ButterKnife fills the view fields in onCreateView, and
 * inputMethodManager is set in onViewCreated, so every keyboard call depends on that order.
 * showPasswordError turns the field red and shows the error until the next edit resets both.
 */
package com.lorrera.app.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.BaseFragment;
import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.PasswordSubmitEvent;
import com.lorrera.app.utils.LinkSpan;
import com.lorrera.app.utils.StringUtils;

public class SignInPasswordFragment extends BaseFragment {

    @BindView(R.id.sign_in_password_edit_text)
    EditText passwordEditText;

    @BindView(R.id.sign_in_password_sign_in_button)
    TextView passwordSignInButton;

    @BindView(R.id.sign_in_password_text)
    TextView passwordText;

    @BindView(R.id.sign_in_password_error_message)
    TextView errorMessage;

    @BindView(R.id.sign_in_disclaimer)
    TextView disclaimer;

    /**
     * Set in onViewCreated and null before then, so the methods that use it need the view to exist
     * first.
     */
    private InputMethodManager inputMethodManager;

    public static SignInPasswordFragment newInstance() {
        return new SignInPasswordFragment();
    }

    @Override
    public void onPause() {
        super.onPause();

        // When pausing, the view may be gone or not attached to a window; without a window token
        // there is no keyboard to hide.
        if (getView() == null || getView().getWindowToken() == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_password_layout, container, false);
        // Binding here fills the @BindView fields before onViewCreated reads them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on any change to the field, so the first edit after showPasswordError turns
                // the text black again and hides the error.
                passwordEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.helpful_black));
                errorMessage.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Consumes only the Go action; returning false leaves actions such as Done or Next
                // to their default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) { //User clicked go on keyboard
                    EventBus.getInstance().post(new PasswordSubmitEvent(passwordEditText.getText().toString()));
                    inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    return true;
                }

                return false;
            }
        });

        final String disclaimerStr = getString(R.string.sign_in_disclaimer);
        disclaimer.setText(disclaimerStr);

        // The LinkSpan objects below are not stored, so any change they make to this builder
        // happens inside their constructors.
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(disclaimerStr);
        int linkColor = getResources().getColor(R.color.helpful_blue_semi_bright);

        new LinkSpan(spannableStringBuilder, "https://www.acme.example/integrations-data-privacy", linkColor, disclaimerStr, "Privacy Policy") {
            @Override
            public void onClick(View v) {
                // Opens the span's URL in whatever app handles ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no app can handle it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(getUrl()));
                getActivity().startActivity(browserIntent);
            }
        };

        new LinkSpan(spannableStringBuilder, "https://www.acme.example/terms-of-use", linkColor, disclaimerStr, "Terms of Use") {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(getUrl()));
                getActivity().startActivity(browserIntent);
            }
        };

        // A highlight color of 0 is fully transparent, so tapping a link leaves no colored
        // background behind.
        disclaimer.setHighlightColor(0);
        disclaimer.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // Without this movement method the TextView does not pass taps to clickable spans, and the
        // links would not respond.
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        showKeyboard();
    }

    @OnClick(R.id.sign_in_password_sign_in_button)
    void signInButtonClick() {
        String userEnteredPassword = passwordEditText.getText().toString();

        // Null or empty input posts nothing, so the button does nothing until text is typed.
        if (!StringUtils.isNullOrEmpty(userEnteredPassword)) {
            EventBus.getInstance().post(new PasswordSubmitEvent(userEnteredPassword));
        }
    }

    /**
     * Assumes the host activity is a SignInActivity; any other host throws ClassCastException on
     * this cast.
     */
    @OnClick(R.id.sign_in_forgot_password)
    void resetButtonPressed() {
        ((SignInActivity)getActivity()).sendPasswordReset();
    }

    private void showKeyboard() {
        passwordEditText.requestFocus();
        // SHOW_FORCED shows the keyboard even when the system would not show it implicitly;
        // requestFocus first gives it the field to type into.
        inputMethodManager.showSoftInput(passwordEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Needs the view created, since it uses the bound fields, inputMethodManager and getContext().
     */
    public void showPasswordError() {
        showKeyboard();

        passwordEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        errorMessage.setVisibility(View.VISIBLE);
    }
}
