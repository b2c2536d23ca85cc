package com.lorrera.app.mainpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.BadgeView;
import com.lorrera.app.views.CameraView;
import com.lorrera.app.views.NonSwipeableViewPager;

/**
 * Binds MainActivity's views and its three click handlers. unbind may run only once.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  private View ftuxHomeViewView;

  private View okButtonView;

  private View okInvitesFtuxView;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
    target.creatingAccountOverlay = Utils.findRequiredView(source, R.id.creating_account_overlay, "field 'creatingAccountOverlay'");
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'rootLayout'", FrameLayout.class);
    target.appVersionTextView = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'appVersionTextView'", TextView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.main_view_pager, "field 'viewPager'", NonSwipeableViewPager.class);
    target.bottomNavLayout = Utils.findRequiredViewAsType(source, R.id.main_bottom_navigation, "field 'bottomNavLayout'", BottomNavLayout.class);
    target.updatesBadge = Utils.findRequiredViewAsType(source, R.id.updates_badge, "field 'updatesBadge'", BadgeView.class);
    target.navigationDrawerContainer = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_container, "field 'navigationDrawerContainer'", NavigationDrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.ftux_home_coworkers, "field 'ftuxHomeView' and method 'homeFtuxClicked'");
    target.ftuxHomeView = Utils.castView(view, R.id.ftux_home_coworkers, "field 'ftuxHomeView'", ViewGroup.class);
    ftuxHomeViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.homeFtuxClicked();
      }
    });
    target.ftuxInvitePeopleView = Utils.findRequiredViewAsType(source, R.id.ftux_invite_coworkers, "field 'ftuxInvitePeopleView'", ViewGroup.class);
    target.snackBarHolderView = Utils.findRequiredView(source, R.id.snackbar_holder, "field 'snackBarHolderView'");
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'okHomeFtuxClicked'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okHomeFtuxClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_invites_ftux, "method 'ftuxInvitePeopleOkPressed'");
    okInvitesFtuxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ftuxInvitePeopleOkPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraView = null;
    target.creatingAccountOverlay = null;
    target.rootLayout = null;
    target.appVersionTextView = null;
    target.drawerLayout = null;
    target.viewPager = null;
    target.bottomNavLayout = null;
    target.updatesBadge = null;
    target.navigationDrawerContainer = null;
    target.ftuxHomeView = null;
    target.ftuxInvitePeopleView = null;
    target.snackBarHolderView = null;

    ftuxHomeViewView.setOnClickListener(null);
    ftuxHomeViewView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    okInvitesFtuxView.setOnClickListener(null);
    okInvitesFtuxView = null;

    this.target = null;
  }
}
