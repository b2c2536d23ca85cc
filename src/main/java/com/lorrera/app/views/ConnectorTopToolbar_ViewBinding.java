/*
 * Binds the toolbar's four fields and its drawer and search click handlers. It keeps the two
 * clicked views so unbind can detach their listeners before clearing target.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialmenu.MaterialMenuView;
import com.lorrera.app.R;

public class ConnectorTopToolbar_ViewBinding<T extends ConnectorTopToolbar> implements Unbinder {
  protected T target;

  private View drawerButtonView;

  private View searchIconView;

  @UiThread
  public ConnectorTopToolbar_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.actionItems = Utils.findRequiredViewAsType(source, R.id.action_items, "field 'actionItems'", ViewGroup.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", CustomFontTextView.class);
    // drawer_button is fetched once and used both as materialMenuView, after castView checks its
    // type, and as the view whose debounced click calls profileClicked.
    view = Utils.findRequiredView(source, R.id.drawer_button, "field 'materialMenuView' and method 'profileClicked'");
    target.materialMenuView = Utils.castView(view, R.id.drawer_button, "field 'materialMenuView'", MaterialMenuView.class);
    drawerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.profileClicked();
      }
    });
    target.menuItem = Utils.findRequiredView(source, R.id.connector_menu_item, "field 'menuItem'");
    // The search icon has no field; it is bound only for its click, which calls searchClicked.
    view = Utils.findRequiredView(source, R.id.connector_search_icon_collapsed, "method 'searchClicked'");
    searchIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.searchClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first cleared target last.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.actionItems = null;
    target.titleView = null;
    target.materialMenuView = null;
    target.menuItem = null;

    // Only the listeners attached by this binding are removed; menuItem's listener, set in
    // setupToolbarMenu, stays in place.
    drawerButtonView.setOnClickListener(null);
    drawerButtonView = null;
    searchIconView.setOnClickListener(null);
    searchIconView = null;

    this.target = null;
  }
}
