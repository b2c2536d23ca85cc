/*
 * Wires ConnectorFragment's view fields and listeners to views inside a source layout, then undoes
 * that wiring on unbind. The constructor looks up each view by id, assigns it to the target's
 * field and attaches listeners that forward clicks and touches to the target's methods. Views that
 * carry listeners are also kept in private fields so unbind can detach them. Call unbind once,
 * after the constructor: it clears the target's view fields, removes the listeners and drops the
 * target, and a second call throws.
 */
package com.lorrera.app.mainpage.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cjj.MaterialRefreshLayout;
import com.lorrera.app.R;
import com.lorrera.app.video.info.MuteLayout;
import com.lorrera.app.views.ConnectorTopToolbar;
import com.lorrera.app.views.CustomFontTextView;

public class ConnectorFragment_ViewBinding<T extends ConnectorFragment> implements Unbinder {
  /**
   * The fragment being bound, set by the constructor and reset to null by unbind, which treats
   * that null as the already-unbound marker.
   */
  protected T target;

  /**
   * Views with listeners are held here, apart from the target's fields, so unbind can still remove
   * those listeners after it has nulled the target's references.
   */
  private View recyclerViewView;

  private View topToolbarView;

  private View verifyEmailPromptView;

  private View pullToRefreshView;

  private View newGroupButtonView;

  /**
   * Every lookup is required: a missing id, or a view of the wrong class where a type is given,
   * makes the Utils call throw IllegalStateException carrying the description string, so the
   * layout must hold every id below.
   */
  @UiThread
  public ConnectorFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
    // Found untyped first so the same View can take both the field cast and the touch listener.
    view = Utils.findRequiredView(source, R.id.recycler_view, "field 'recyclerView' and method 'touchedView'");
    target.recyclerView = Utils.castView(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    recyclerViewView = view;
    // Returning true from touchedView consumes the event, so the RecyclerView's own scrolling
    // never sees it; returning false lets the event through.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchedView();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_toolbar, "field 'topToolbar', method 'clickedToolbar', and method 'touchedView'");
    target.topToolbar = Utils.castView(view, R.id.top_toolbar, "field 'topToolbar'", ConnectorTopToolbar.class);
    topToolbarView = view;
    // DebouncingOnClickListener drops any click that arrives before it re-enables itself, so a
    // quick double tap calls clickedToolbar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickedToolbar();
      }
    });
    // The toolbar gets both listeners; Android runs the touch listener first, so a true from
    // touchedView consumes the touch and clickedToolbar is never reached.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchedView();
      }
    });
    view = Utils.findRequiredView(source, R.id.verify_email_prompt, "field 'verifyEmailPrompt', method 'onVerifyEmailPromptClicked', and method 'touchedView'");
    target.verifyEmailPrompt = Utils.castView(view, R.id.verify_email_prompt, "field 'verifyEmailPrompt'", CustomFontTextView.class);
    verifyEmailPromptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVerifyEmailPromptClicked();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchedView();
      }
    });
    view = Utils.findRequiredView(source, R.id.pull_to_refresh_layout, "field 'pullToRefreshLayout' and method 'touchedView'");
    target.pullToRefreshLayout = Utils.castView(view, R.id.pull_to_refresh_layout, "field 'pullToRefreshLayout'", MaterialRefreshLayout.class);
    pullToRefreshView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchedView();
      }
    });
    target.toolbarMenu = Utils.findRequiredViewAsType(source, R.id.connector_toolbar_menu, "field 'toolbarMenu'", ViewGroup.class);
    target.muteLayout = Utils.findRequiredViewAsType(source, R.id.mute_layout, "field 'muteLayout'", MuteLayout.class);
    target.backdrop = Utils.findRequiredView(source, R.id.backdrop, "field 'backdrop'");
    target.blankStateProgressBar = Utils.findRequiredViewAsType(source, R.id.blank_state_spinner, "field 'blankStateProgressBar'", ProgressBar.class);
    // Only a listener is bound here; the target has no field for this button, so unbind has no
    // field to null for it.
    view = Utils.findRequiredView(source, R.id.new_group_button, "method 'clickedNewGroup'");
    newGroupButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickedNewGroup();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds this.target already null and throws here instead of calling methods on
    // the view fields below, which the first call set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's references lets the fragment's views be collected while the fragment
    // object itself stays alive.
    target.rootView = null;
    target.recyclerView = null;
    target.topToolbar = null;
    target.verifyEmailPrompt = null;
    target.pullToRefreshLayout = null;
    target.toolbarMenu = null;
    target.muteLayout = null;
    target.backdrop = null;
    target.blankStateProgressBar = null;

    // Removing the listeners drops the anonymous classes that capture target, so these views no
    // longer keep the fragment reachable.
    recyclerViewView.setOnTouchListener(null);
    recyclerViewView = null;
    topToolbarView.setOnClickListener(null);
    topToolbarView.setOnTouchListener(null);
    topToolbarView = null;
    verifyEmailPromptView.setOnClickListener(null);
    verifyEmailPromptView.setOnTouchListener(null);
    verifyEmailPromptView = null;
    pullToRefreshView.setOnTouchListener(null);
    pullToRefreshView = null;
    newGroupButtonView.setOnClickListener(null);
    newGroupButtonView = null;

    // Cleared last so the guard at the top trips on any later call.
    this.target = null;
  }
}
