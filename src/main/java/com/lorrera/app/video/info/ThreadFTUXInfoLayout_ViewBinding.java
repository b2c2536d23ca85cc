/*
 * Fills the four view fields of a ThreadFTUXInfoLayout from its layout by id and type, and clears
 * them again on unbind. No listeners are attached, so unbind only nulls fields and the target
 * reference; a second call throws.
 */
package com.lorrera.app.video.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.MultiEmployeePictureView;

public class ThreadFTUXInfoLayout_ViewBinding<T extends ThreadFTUXInfoLayout> implements Unbinder {
  protected T target;

  @UiThread
  public ThreadFTUXInfoLayout_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class,
    // naming the field.
    target.threadProfileMosaic = Utils.findRequiredViewAsType(source, R.id.thread_profile_mosaic, "field 'threadProfileMosaic'", MultiEmployeePictureView.class);
    target.conversationWithText = Utils.findRequiredViewAsType(source, R.id.thread_name_string, "field 'conversationWithText'", CustomFontTextView.class);
    target.threadCreatedText = Utils.findRequiredViewAsType(source, R.id.thread_creation_name, "field 'threadCreatedText'", CustomFontTextView.class);
    target.spaceForEmptyThread = Utils.findRequiredViewAsType(source, R.id.space_for_empty_thread, "field 'spaceForEmptyThread'", Space.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // showConversation needs these fields, so it must not run after unbind.
    target.threadProfileMosaic = null;
    target.conversationWithText = null;
    target.threadCreatedText = null;
    target.spaceForEmptyThread = null;

    this.target = null;
  }
}
