/*
 * Assigns StickerOverlayView's stickerView, checked as a MotionView, and garbageCan from the
 * source view; there are no click bindings. unbind nulls both fields and then the target, so
 * calling it a second time throws IllegalStateException.
 */
package com.lorrera.app.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;
import com.lorrera.app.motionviews.widget.MotionView;

public class StickerOverlayView_ViewBinding<T extends StickerOverlayView> implements Unbinder {
  protected T target;

  @UiThread
  public StickerOverlayView_ViewBinding(T target, View source) {
    this.target = target;

    target.stickerView = Utils.findRequiredViewAsType(source, R.id.stickers_view, "field 'stickerView'", MotionView.class);
    target.garbageCan = Utils.findRequiredView(source, R.id.garbage_can, "field 'garbageCan'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.stickerView = null;
    target.garbageCan = null;

    this.target = null;
  }
}
