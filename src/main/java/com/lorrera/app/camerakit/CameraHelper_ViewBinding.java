/*
 * Butter Knife binding for CameraHelper: the constructor looks up views in source, stores them in
 * the target's fields, and attaches click and long-click handlers that call back into the target.
 * unbind reverses this and clears target, so it can run only once; a second call throws
 * IllegalStateException.
 */
package com.lorrera.app.camerakit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CameraRecordButtonView;
import com.lorrera.app.views.CameraView;

public class CameraHelper_ViewBinding<T extends CameraHelper> implements Unbinder {
  protected T target;

  private View fabCameraView;
  private View backButtonView;

  @UiThread
  public CameraHelper_ViewBinding(final T target, View source) {
    this.target = target;

    // Plain findViewById, so a layout without this id leaves bottomBar null, while the required
    // lookups below throw with their description string.
    target.bottomBar = source.findViewById(R.id.main_bottom_navigation);
    View view = Utils.findRequiredView(source, R.id.fab_camera, "field 'fabCamera', method 'onCameraButtonClicked', and method 'onCameraLongPress'");
    target.fabCamera = Utils.castView(view, R.id.fab_camera, "field 'fabCamera'", CameraRecordButtonView.class);
    // Kept so unbind can detach the listeners added here.
    fabCameraView = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraButtonClicked();
      }
    });
    // If onCameraLongPress returns true, the press is consumed and Android does not also fire the
    // click handler.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onCameraLongPress();
      }
    });
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
    target.cameraFlipButton = Utils.findRequiredViewAsType(source, R.id.camera_flip_button, "field 'cameraFlipButton'", LinearLayout.class);

    view = Utils.findRequiredView(source, R.id.camera_back_button, "method 'onBackButtonClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bottomBar = null;
    target.fabCamera = null;
    target.cameraView = null;
    target.cameraFlipButton = null;

    // Listeners are removed so these views stop referencing target after unbind.
    fabCameraView.setOnClickListener(null);
    fabCameraView.setOnLongClickListener(null);
    fabCameraView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
