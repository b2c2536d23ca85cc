package com.lorrera.app.motionviews.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorrera.app.Logger;
import com.lorrera.app.motionviews.gesture.MoveGestureDetector;
import com.lorrera.app.motionviews.gesture.RotateGestureDetector;
import com.lorrera.app.motionviews.model.MotionConfig;
import com.lorrera.app.motionviews.widget.sticker.ImageSticker;
import com.lorrera.app.motionviews.widget.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas of stickers over a picture. A touch on a sticker selects it (and brings it to the front);
 * one finger then drags it, two fingers scale and turn it. Stickers are placed relative to this
 * view's size, which is the base size they were made with.
 */
public class MotionView extends FrameLayout {

  private final List<Sticker> entities = new ArrayList<>();
  @Nullable private Sticker selectedEntity;
  private final List<View.OnTouchListener> touchListeners = new ArrayList<>();

  private MoveGestureDetector moveGestureDetector;
  private RotateGestureDetector rotateGestureDetector;
  private ScaleGestureDetector scaleGestureDetector;

  public MotionView(Context context) {
    this(context, null);
  }

  public MotionView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);

    moveGestureDetector = new MoveGestureDetector(context, new MoveGestureDetector.SimpleOnMoveGestureListener() {
      @Override
      public boolean onMove(MoveGestureDetector detector, MotionEvent event) {
        if (selectedEntity != null && getWidth() > 0 && getHeight() > 0) {
          PointF delta = detector.getDelta();
          selectedEntity.getEntity().postTranslate(delta.x / getWidth(), delta.y / getHeight());
          invalidate();
        }
        return true;
      }
    });
    rotateGestureDetector = new RotateGestureDetector(context, new RotateGestureDetector.SimpleOnRotateGestureListener() {
      @Override
      public boolean onRotate(RotateGestureDetector detector) {
        if (selectedEntity != null) {
          // getRotation is positive for a counter-clockwise turn of the fingers.
          selectedEntity.getEntity().postRotate(-detector.getRotation());
          invalidate();
        }
        return true;
      }
    });
    scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        if (selectedEntity != null) {
          selectedEntity.getEntity().postScale(detector.getScaleFactor());
          invalidate();
        }
        return true;
      }
    });
  }

  /**
   * Listeners see every event of a touch that starts on a sticker, before the sticker moves.
   */
  public void addTouchListener(@NonNull View.OnTouchListener listener) {
    touchListeners.add(listener);
  }

  @NonNull
  public MoveGestureDetector getMoveGestureDetector() {
    return moveGestureDetector;
  }

  @NonNull
  public List<Sticker> getEntities() {
    return entities;
  }

  /**
   * Adds the sticker in the middle, in front, selected.
   */
  public void addSticker(@NonNull Sticker sticker) {
    sticker.centerInView();
    entities.add(sticker);
    selectedEntity = sticker;
    invalidate();
  }

  /**
   * Adds the sticker whose id (its image address, the Glide load source) StickerSelectActivity
   * returned. It is sized from this view's width and height, read inside the runnable posted to it.
   */
  public void addStickerFrom(final String stickerId) {
    post(new Runnable() {
      @Override
      public void run() {
        Logger.info("STICKERS - running posted runnable with {}", stickerId);
        Glide.with(getContext())
            .asBitmap()
            .load(stickerId)
            .apply(new RequestOptions().dontAnimate())
            .listener(new RequestListener<Bitmap>() {
              @Override
              public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                Logger.trace("STICKERS - glide image fetch failed", e);
                // Returning false leaves Glide's normal failure handling in place.
                return false;
              }

              @Override
              public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                Logger.info("STICKERS - glide image fetch success isFirst={}", isFirstResource);
                post(new Runnable() {
                  @Override
                  public void run() {
                    MotionConfig stickerConfig = new MotionConfig();
                    ImageSticker sticker = new ImageSticker(stickerConfig, stickerId, resource, getWidth(), getHeight());
                    addSticker(sticker);
                  }
                });
                // Returning false lets Glide go on to deliver the bitmap as usual after the
                // sticker is added.
                return false;
              }
            }).submit();
      }
    });
  }

  public void deleteSelectedEntity() {
    if (selectedEntity != null) {
      entities.remove(selectedEntity);
      selectedEntity.release();
      selectedEntity = null;
      invalidate();
    }
  }

  /**
   * The stickers alone on a transparent width x height bitmap, placed on it as they lie over a
   * width x height picture shown centre-cropped in this view.
   */
  @NonNull
  public Bitmap renderStickers(int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    if (getWidth() > 0 && getHeight() > 0) {
      float scale = Math.min(width * 1f / getWidth(), height * 1f / getHeight());
      canvas.scale(scale, scale);
      canvas.translate((width / scale - getWidth()) / 2, (height / scale - getHeight()) / 2);
    }
    drawStickers(canvas);
    return bitmap;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawStickers(canvas);
  }

  private void drawStickers(Canvas canvas) {
    for (Sticker entity : entities) {
      entity.draw(canvas, null);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      selectedEntity = findEntityAt(new PointF(event.getX(), event.getY()));
      if (selectedEntity == null) {
        return false;
      }
      // Bring to front.
      entities.remove(selectedEntity);
      entities.add(selectedEntity);
      invalidate();
    }
    for (View.OnTouchListener listener : touchListeners) {
      listener.onTouch(this, event);
    }
    scaleGestureDetector.onTouchEvent(event);
    rotateGestureDetector.onTouchEvent(event);
    moveGestureDetector.onTouchEvent(event);
    return true;
  }

  /**
   * The front-most sticker under the point.
   */
  @Nullable
  private Sticker findEntityAt(PointF point) {
    for (int i = entities.size() - 1; i >= 0; i--) {
      if (entities.get(i).contains(point)) {
        return entities.get(i);
      }
    }
    return null;
  }
}
