/*
 * Looks up the camera view in the source by id and assigns it to the target's cameraView field;
 * unbind clears that field and throws if called a second time.
 */
package com.lorrera.app.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.views.CameraView;

public class AudioPictureActivity_ViewBinding<T extends AudioPictureActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AudioPictureActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fails with an error naming the field if the id is missing or the view is not a CameraView.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraView = null;

    this.target = null;
  }
}
