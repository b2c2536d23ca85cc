/*
 * Fills SignInVideoView's title, video and image fields from a source view by id; each lookup
 * throws IllegalStateException when its id is absent. unbind nulls the three fields and throws if
 * called a second time.
 */
package com.lorrera.app.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrera.app.R;

public class SignInVideoView_ViewBinding<T extends SignInVideoView> implements Unbinder {
  protected T target;

  @UiThread
  public SignInVideoView_ViewBinding(T target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", TextureView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleView = null;
    target.videoView = null;
    target.imageView = null;

    // Clearing target last lets the null check above catch repeat calls.
    this.target = null;
  }
}
