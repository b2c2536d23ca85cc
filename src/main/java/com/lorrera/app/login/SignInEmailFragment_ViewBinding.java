/*
 * Binds SignInEmailFragment to its inflated layout for Butter Knife. It looks up each annotated
 * view by id, stores it in the fragment's field, and attaches touch, click and text listeners that
 * forward to the fragment's handler methods. The constructor must run on the view returned by
 * inflation, before any handler fires. unbind undoes all of this and may be called only once.
 */
package com.lorrera.app.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontEditText;

public class SignInEmailFragment_ViewBinding<T extends SignInEmailFragment> implements Unbinder {
  protected T target;

  /**
   * Views that carry listeners are kept here so unbind can detach those listeners later.
   */
  private View contentContainerView;

  private View nextButtonView;

  private View emailEditTextView;

  private TextWatcher emailEditTextWatcher;

  @UiThread
  public SignInEmailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method. Butter Knife puts it in the error message
    // if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.sign_in_email_fragment_container, "field 'contentContainer' and method 'onTouch'");
    target.contentContainer = Utils.castView(view, R.id.sign_in_email_fragment_container, "field 'contentContainer'", LinearLayout.class);
    contentContainerView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(event);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in_email_next_button, "field 'nextButton' and method 'nextButtonClick'");
    target.nextButton = Utils.castView(view, R.id.sign_in_email_next_button, "field 'nextButton'", TextView.class);
    nextButtonView = view;
    // Butter Knife's debouncing listener drops clicks that arrive before the current click has
    // been handled, so a double tap runs nextButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in_email_edit_text, "field 'emailEditText' and method 'onEmailTextChanged'");
    target.emailEditText = Utils.castView(view, R.id.sign_in_email_edit_text, "field 'emailEditText'", CustomFontEditText.class);
    emailEditTextView = view;
    // Only onTextChanged forwards; the other two callbacks are required by the interface and do
    // nothing.
    emailEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onEmailTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(emailEditTextWatcher);
    target.emailTextLayout = Utils.findRequiredViewAsType(source, R.id.text_input_layout, "field 'emailTextLayout'", TextInputLayout.class);
    target.videoScrollView = Utils.findRequiredViewAsType(source, R.id.videos_scroll, "field 'videoScrollView'", ViewPager.class);
    target.videoScrollLayout = Utils.findRequiredViewAsType(source, R.id.video_scroll_layout, "field 'videoScrollLayout'", ViewGroup.class);
    target.emailFieldsLayout = Utils.findRequiredViewAsType(source, R.id.email_sign_in_field_layout, "field 'emailFieldsLayout'", ViewGroup.class);
    // The dots are listed in page order, so index j matches pager position j in updatePagingDots.
    target.pagingDots = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.dot1, "field 'pagingDots'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot2, "field 'pagingDots'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot3, "field 'pagingDots'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot4, "field 'pagingDots'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds the target already cleared and throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields and listeners drops the references between the fragment and the view
    // hierarchy. Any handler that runs afterward would see null fields.
    target.contentContainer = null;
    target.nextButton = null;
    target.emailEditText = null;
    target.emailTextLayout = null;
    target.videoScrollView = null;
    target.videoScrollLayout = null;
    target.emailFieldsLayout = null;
    target.pagingDots = null;

    contentContainerView.setOnTouchListener(null);
    contentContainerView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    ((TextView) emailEditTextView).removeTextChangedListener(emailEditTextWatcher);
    emailEditTextWatcher = null;
    emailEditTextView = null;

    this.target = null;
  }
}
