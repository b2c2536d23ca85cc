/*
 * Binds a ThreadInfoActivity's title, list, content root and delete button, and routes clicks on
 * the title, the delete button and the back button to the activity through debounced listeners.
 * Clicked views are kept in fields here so unbind can detach their listeners after clearing the
 * activity's fields; unbind throws if it has already run.
 */
package com.lorrera.app.video.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class ThreadInfoActivity_ViewBinding<T extends ThreadInfoActivity> implements Unbinder {
  protected T target;

  private View threadTitleView;

  private View deletePeopleView;

  private View backButtonView;

  @UiThread
  public ThreadInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.thread_title_name, "field 'threadTitleName' and method 'onThreadTitleClicked'");
    // The title both fills a field and handles clicks, so it needs a TextView cast as well as a
    // listener.
    target.threadTitleName = Utils.castView(view, R.id.thread_title_name, "field 'threadTitleName'", TextView.class);
    threadTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onThreadTitleClicked();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // android.R.id.content is the platform's root content frame, not an id from the app's layout.
    target.contentView = Utils.findRequiredViewAsType(source, android.R.id.content, "field 'contentView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.delete_people_button, "field 'deletePeopleButton' and method 'deletePeople'");
    // Assigned without a cast because the field takes a plain View.
    target.deletePeopleButton = view;
    deletePeopleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deletePeople();
      }
    });
    // Bound only for its click; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.threadTitleName = null;
    target.recyclerView = null;
    target.contentView = null;
    target.deletePeopleButton = null;

    // Each stored view is cleared of its listener so it no longer holds the activity through the
    // anonymous class.
    threadTitleView.setOnClickListener(null);
    threadTitleView = null;

    deletePeopleView.setOnClickListener(null);
    deletePeopleView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
