/*
 * Connects SignInPasswordFragment to its layout: the constructor looks up each required view by
 * id, stores it in the fragment's fields and attaches click listeners that call signInButtonClick
 * and resetButtonPressed. unbind undoes all of this, nulling the fields and removing both
 * listeners.
 */
package com.lorrera.app.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class SignInPasswordFragment_ViewBinding<T extends SignInPasswordFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the sign-in button's listener.
   */
  private View signInButtonView;

  private View forgotPasswordView;

  @UiThread
  public SignInPasswordFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is missing from the layout, naming
    // the field or method in the message.
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.sign_in_password_edit_text, "field 'passwordEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sign_in_password_sign_in_button, "field 'passwordSignInButton' and method 'signInButtonClick'");
    target.passwordSignInButton = Utils.castView(view, R.id.sign_in_password_sign_in_button, "field 'passwordSignInButton'", TextView.class);
    signInButtonView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on an earlier one, so a
    // quick double tap calls signInButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signInButtonClick();
      }
    });
    target.passwordText = Utils.findRequiredViewAsType(source, R.id.sign_in_password_text, "field 'passwordText'", TextView.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.sign_in_password_error_message, "field 'errorMessage'", TextView.class);
    target.disclaimer = Utils.findRequiredViewAsType(source, R.id.sign_in_disclaimer, "field 'disclaimer'", TextView.class);
    // This view has no field in the fragment; only its click listener is bound.
    view = Utils.findRequiredView(source, R.id.sign_in_forgot_password, "method 'resetButtonPressed'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetButtonPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is cleared last, a second unbind finds it null and throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.passwordEditText = null;
    target.passwordSignInButton = null;
    target.passwordText = null;
    target.errorMessage = null;
    target.disclaimer = null;

    signInButtonView.setOnClickListener(null);
    signInButtonView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;

    this.target = null;
  }
}
