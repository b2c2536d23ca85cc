/*
 * Drives the record screen's camera view and record button for a host that implements
 * CameraCallbacks. bindActivity must run first: it binds the views through ButterKnife, wires
 * touch and long-press handling and subscribes to the event bus, and destroy undoes both. Opening
 * the camera fades the view in and hides the bottom bar. If permissions are granted, it also sets
 * a listener that passes recorded videos and photos to the host; closing reverses this. A long
 * press starts a TranscriptionStreamer under a fresh UUID that tags the resulting video. An
 * optional first-run tutorial steps through five overlay layouts, advanced by next buttons, tab
 * selection, long press and permission results.
 */
package com.lorrera.app.camerakit;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.api.TranscriptionStreamer;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.constants.AppConstants;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.CameraBackEvent;
import com.lorrera.app.events.CameraErrorEvent;
import com.lorrera.app.events.DismissToastsEvent;
import com.lorrera.app.events.DoneEvent;
import com.lorrera.app.events.RestoreToastsEvent;
import com.lorrera.app.mainpage.events.CreateGroupEvent;
import com.lorrera.app.mainpage.events.TabSelectedEvent;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.video.VideoRecordingState;
import com.lorrera.app.views.AllowAccessLayoutView;
import com.lorrera.app.views.CameraRecordButtonView;
import com.lorrera.app.views.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CameraHelper {
  /**
   * Tutorial stages, which ftuxStage walks in order from zero; -1 means the tutorial has not been
   * started.
   */
  private static final int STAGE_ZERO = 0;
  private static final int STAGE_ONE = 1;
  private static final int STAGE_TWO = 2;
  private static final int STAGE_THREE = 3;
  private static final int STAGE_FOUR = 4;

  @BindView(R.id.camera_view) CameraView cameraView;
  /**
   * Nullable because the layout may have no bottom bar; every use checks for null.
   */
  @Nullable @BindView(R.id.main_bottom_navigation) View bottomBar;
  @BindView(R.id.fab_camera) public CameraRecordButtonView fabCamera;
  @BindView(R.id.camera_flip_button) LinearLayout cameraFlipButton;

  /**
   * UUID of the current recording, passed to the host together with the finished video.
   */
  private String mediaUuid;
  private Subscription busSubscription;
  private Unbinder unbinder;

  /**
   * Set when pause finds the camera open, or when permissions are granted, so that resume knows to
   * show the preview again.
   */
  private boolean previewRemoved;
  private TranscriptionStreamer recorder;
  private View ftuxView;
  private int ftuxStage = -1;
  /**
   * Stays -1 until bindActivity runs, and resume throws while it is still -1.
   */
  private int createdWith = -1;
  private final CameraCallbacks callbacks;

  public void requestCameraPermission() {
    callbacks.requestPermissions(AppConstants.REQUIRED_PERMISSIONS, 1);
  }

  /**
   * Implemented by the host. isRecording gates the click and long-press handling, and
   * hasPermissions decides whether the preview or an access request is shown.
   */
  public interface CameraCallbacks {
    void onCameraClosed();
    void onVideoEvent(CameraErrorEvent event);
    void onCameraAttached(CameraView cameraView);
    void onImageCaptured(File file);
    void onVideoRecorded(String mediaUuid, File mediaFile, File imageFile, List<File> pieces, List<File> cropedFrames);
    boolean hasPermissions(String[] permissions);
    void requestPermissions(String[] permissions, int requestCode);
    void onRecordingStarted();
    void onCameraOpened(CameraView cameraView);
    void onCameraStopped();
    void onCameraDetached(CameraView cameraView);
    void onPreviewStarted();
    void onPreviewRemoved(CameraView cameraView);
    void onRecordingStopped();
    void onRecordingFinished();
    boolean isRecording();
    void onCameraReset();
  }

  public void setFullscreen(boolean fullscreen) {
    cameraView.setFullscreen(fullscreen);
  }

  public CameraHelper(CameraCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  /**
   * Must run before any method that touches the views, because the bindings and the unbinder come
   * from here.
   */
  public void bindActivity(Activity activity, int createdWith) {
    unbinder = ButterKnife.bind(this, activity);
    setupCamera(createdWith);

    // Fullscreen follows whether the activity draws under the navigation bar.
    if (activity instanceof StatusBarActivity) {
      StatusBarActivity statusBarActivity = (StatusBarActivity) activity;
      cameraView.setFullscreen(statusBarActivity.drawsUnderNavigationBar());
    }
  }

  public void onMessageReady(String mediaUuid) {
  }

  private void setupCamera(int createdWith) {
    this.createdWith = createdWith;
    // The record button is disabled while the access prompt is shown.
    cameraView.setAllowAccessButtonDelegate(new AllowAccessLayoutView.AccessListener() {
      @Override public void onAccessClicked(View v) {
        callbacks.requestPermissions(AppConstants.REQUIRED_PERMISSIONS, 1);
      }

      @Override public void onAccessShown() {
        fabCamera.setEnabled(false);
      }

      @Override public void onAccessHidden() {
        fabCamera.setEnabled(true);
      }
    });
    cameraView.setRecordButton(fabCamera);
    cameraView.setVisibility(View.INVISIBLE);
    cameraView.setCameraFlipButton(cameraFlipButton);

    // Touch down marks the button pressed and locks the flip button. Touch up releases both and,
    // if a recording is running, finishes and cancels it and consumes the event.
    fabCamera.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          cameraFlipButton.setClickable(false);
          cameraView.setRecordButtonClicked(true);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          Logger.infoObject(fabCamera, "outside touch action up");
          fabCamera.setIsBeingTouched(false);
          cameraFlipButton.setClickable(true);
          cameraView.setRecordButtonClicked(false);
          if (cameraView.isRecording()) {
            callbacks.onRecordingFinished();
            cameraView.cancelRecording();
            return true;
          }
        }

        // Returning false lets the view's own click and long-click handlers still run.
        return false;
      }
    });

    // Events are handled on the main thread because the handlers touch views.
    busSubscription = EventBus.getInstance()
        .getObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new LoggingSubscriber(this, "EventBus") {
          @Override public void onNext(Object object) {
            handleEvent((BaseEvent) object);
          }

          public void handleEvent(BaseEvent busEvent) {
            super.onNext(busEvent);
            // A camera error goes to the host and clears previewRemoved, so resume will not reopen
            // the preview.
            if (busEvent instanceof CameraErrorEvent) {
              callbacks.onVideoEvent((CameraErrorEvent) busEvent);
              previewRemoved = false;
              showBottomBar();
            } else if (busEvent instanceof TabSelectedEvent) {
              // Selecting a tab advances the tutorial only from stage two.
              if (ftuxStage == STAGE_TWO) {
                advanceFtux();
              }
            } else if (busEvent instanceof DoneEvent) {
              callbacks.onPreviewStarted();
            }
          }
        });
  }

  private void showBottomBar() {
    if (bottomBar != null) {
      bottomBar.setTranslationY(0f);
      bottomBar.setAlpha(1f);
      bottomBar.setVisibility(View.VISIBLE);
    }
  }

  public void onImageClicked() {
    cameraView.onImageClicked();
  }

  /**
   * Needs bindActivity to have run first, because unbinder is only set there.
   */
  public void destroy() {
    if (busSubscription != null) {
      busSubscription.unsubscribe();
      busSubscription = null;
    }
    unbinder.unbind();
  }

  public void pause() {
    Logger.infoObject(this, "pause");
    cameraView.cancelRecording();
    callbacks.onPreviewRemoved(cameraView);

    // previewRemoved is set only when the camera is open, so resume reopens the preview only in
    // that case.
    if (isCameraOpen()) {
      Logger.infoObject(this, "removing camera preview");
      previewRemoved = true;
    }
  }

  public void resume() {
    Logger.infoObject(this, "resume");

    if (createdWith == -1) {
      throw new IllegalStateException("resume was called before create()");
    }

    if (previewRemoved) {
      Logger.infoObject(this, "re-adding camera preview");
      previewRemoved = false;
      showCameraPreview(false);
    }
  }

  /**
   * Closes the camera, then leaves the record button visible, enabled and inactive, and posts
   * CameraBackEvent.
   */
  @OnClick(R.id.camera_back_button) void onBackButtonClicked() {
    Logger.infoObject(this, "onBackButtonClicked");
    callbacks.onCameraClosed();
    animateCameraClose();
    fabCamera.setVisibility(View.VISIBLE);
    fabCamera.setEnabled(true);
    fabCamera.setActive(false);

    EventBus.getInstance().post(new CameraBackEvent());
  }

  @OnClick(R.id.fab_camera)
  void onCameraButtonClicked() {
    Logger.infoObject(this, "onCameraButtonClicked");
    // A click opens a closed camera without recording, or starts the preview if the camera is
    // already open; both cases need the host to report isRecording as true.
    if (callbacks.isRecording() && cameraView.getCurrentState() == VideoRecordingState.CAMERA_CLOSED) {
      callbacks.onRecordingStopped();
      animateCameraOpen(false);
    } else if (callbacks.isRecording() && cameraView.getCurrentState() == VideoRecordingState.CAMERA_OPEN_NOT_RECORDING){
      callbacks.onRecordingStopped();
      fabCamera.highlight();
      cameraView.startPreview();
    }
  }

  @OnLongClick(R.id.fab_camera)
  boolean onCameraLongPress() {
    Logger.infoObject(this, "onCameraLongPress");

    boolean shouldConsumeTouchEvent = false;

    // A long press that starts a recording creates a new UUID and starts a new streamer. The
    // streamer is stopped in onVideoReady or when the next one starts.
    if (callbacks.isRecording()) {
      // GONE also counts as closed, because hideCameraPreview sets the view to GONE together with
      // CAMERA_CLOSED.
      if (cameraView.getCurrentState() == VideoRecordingState.CAMERA_CLOSED
          || cameraView.getVisibility() == View.GONE) {
        callbacks.onRecordingStopped();
        startStreamer();
        animateCameraOpen(true);
      } else if (cameraView.getCurrentState()
          == VideoRecordingState.CAMERA_OPEN_NOT_RECORDING) {
        callbacks.onRecordingStopped();
        callbacks.onCameraReset();
        startStreamer();
        cameraView.prepareCapture();
        if (ftuxStage == STAGE_THREE) {
          advanceFtux();
        }
      }
      // The event is consumed whenever isRecording is true, even if neither branch ran, so no
      // click follows the long press.
      shouldConsumeTouchEvent = true;
    }

    return shouldConsumeTouchEvent;
  }

  /**
   * Stops any previous streamer first so that only one runs; the new UUID then identifies this
   * recording in onVideoRecorded.
   */
  private void startStreamer() {
    if (recorder != null) {
      recorder.stop();
    }
    mediaUuid = UUID.randomUUID().toString();
    Logger.infoObject(this, "New media UUID: {}", mediaUuid);

    recorder = new TranscriptionStreamer(cameraView.getContext(), mediaUuid);
    recorder.start();
  }

  /**
   * Only acts from CAMERA_CLOSED. The state passes through CAMERA_ANIMATING and becomes
   * CAMERA_OPEN_NOT_RECORDING in showCameraPreview.
   */
  public void animateCameraOpen(boolean startRecording) {
    Logger.infoObject(this, "animateCameraOpen");
    callbacks.onCameraAttached(cameraView);
    if (cameraView.getCurrentState() == VideoRecordingState.CAMERA_CLOSED) {
      EventBus.getInstance().post(new DismissToastsEvent());
      callbacks.onRecordingStarted();
      cameraView.setCurrentState(VideoRecordingState.CAMERA_ANIMATING);
      cameraView.setVisibility(View.VISIBLE);
      cameraView.setAlpha(0f);
      // alphaBy(1f) starting from 0 fades the view to fully opaque over 150 ms.
      cameraView.animate().setDuration(150).alphaBy(1f).start();
      showCameraPreview(startRecording);
      fabCamera.setActive(true);
    }
  }

  /**
   * Stage zero asks for permissions and shows the first overlay. onPermissionsResult then advances
   * the tutorial on a grant, or closes the camera on a denial.
   */
  public void startFtux() {
    ftuxStage = 0;
    requestCameraPermission();
    showFtuxStage();
  }

  /**
   * Stage n inflates overlay layout n+1; a stage beyond four matches no branch and changes
   * nothing.
   */
  private void showFtuxStage() {
    if (ftuxStage == STAGE_ZERO) {
      fabCamera.setVisibility(View.INVISIBLE);
      inflateFtuxStage(R.layout.record_ftux_stage_1);
    } else if (ftuxStage == STAGE_ONE) {
      cameraView.hideControls();
      fabCamera.setVisibility(View.INVISIBLE);
      inflateFtuxStage(R.layout.record_ftux_stage_2);
    } else if (ftuxStage == STAGE_TWO) {
      fabCamera.setVisibility(View.INVISIBLE);
      cameraView.showFlipButtonView();
      inflateFtuxStage(R.layout.record_ftux_stage_3);
    } else if (ftuxStage == STAGE_THREE) {
      fabCamera.setVisibility(View.VISIBLE);
      cameraView.showPromptView();
      cameraView.switchCamera();
      inflateFtuxStage(R.layout.record_ftux_stage_4);
      ImageView imageView = (ImageView) ftuxView.findViewById(R.id.keyhole_image_view);
      if (imageView != null) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = DisplayUtils.getScreenWidth(cameraView.getContext());
        int height = DisplayUtils.getScreenHeight(cameraView.getContext());
        // In portrait the width is kept and the height is scaled from it, for example width 1080
        // gives height 1920; in landscape the image fills the screen.
        if (height > width) {
          params.width = width;
          params.height = (int) (width * 1.77777778f);
        } else {
          params.width = width;
          params.height = height;
        }
        imageView.setLayoutParams(params);
      }
      if (ftuxView != null) {
        ViewGroup container = (ViewGroup) ftuxView.findViewById(R.id.record_video_message_content);
        if (container != null) {
          // The gap from the button's top to the screen bottom plus 60 dp sets the bottom margin,
          // for example screen 1920 and button y 1600 give 320 px plus 60 dp.
          float offsetY = DisplayUtils.getScreenHeight(cameraView.getContext()) - fabCamera.getY();
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
          layoutParams.bottomMargin = (int) (offsetY + DisplayUtils.dpToPx(cameraView.getContext(), 60));
          container.setLayoutParams(layoutParams);
        }
      }
    } else if (ftuxStage == STAGE_FOUR) {
      inflateFtuxStage(R.layout.record_ftux_stage_5);
      // The last stage posts CreateGroupEvent for other listeners.
      EventBus.getInstance().post(new CreateGroupEvent());
    }
  }

  public void removeFtuxView() {
    FrameLayout frameLayout = (FrameLayout) cameraView.findViewById(R.id.camera_kit_view);
    // If the frame cannot be found, ftuxView is kept rather than cleared.
    if (ftuxView != null && frameLayout != null) {
      frameLayout.removeView(ftuxView);
      ftuxView = null;
    }
  }

  private void inflateFtuxStage(int layoutRes) {
    // Nothing is inflated unless the camera view sits in an Activity context, because the inflater
    // comes from that activity.
    if (cameraView.getContext() instanceof Activity) {
      Activity activity = (Activity) cameraView.getContext();
      // Removing the previous overlay first keeps only one stage on screen.
      removeFtuxView();
      FrameLayout frameLayout = (FrameLayout) cameraView.findViewById(R.id.camera_kit_view);
      View view = activity.getLayoutInflater().inflate(layoutRes, null);
      frameLayout.addView(view);
      view.setLayoutParams(new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      // Layouts without a next button advance only through other triggers, such as tab selection,
      // a long press or a permission result.
      View nextButton = view.findViewById(R.id.next_button);
      if (nextButton != null ) {
        nextButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            advanceFtux();
          }
        });
      }
      ftuxView = view;
    }
  }

  private void advanceFtux() {
    ftuxStage++;
    showFtuxStage();
  }

  public void animateCameraClose() {
    Logger.infoObject(this, "animateCameraClose");
    // Clears previewRemoved so that a later resume does not reopen a camera the user closed.
    previewRemoved = false;
    fabCamera.setVisibility(View.VISIBLE);
    callbacks.onCameraDetached(cameraView);
    cameraView.cancelRecording();
    fabCamera.setEnabled(true);
    fabCamera.setActive(false);
    hideCameraPreview();
    removeFtuxView();
  }

  private void showCameraPreview(final boolean startRecording) {
    Logger.infoObject(this, "showCameraPreview");
    // The camera is marked open before the permission check, so isCameraOpen is true even while
    // only the access request is shown.
    cameraView.setCurrentState(VideoRecordingState.CAMERA_OPEN_NOT_RECORDING);
    if (bottomBar != null) {
      // Slides the bottom bar down by its own height while fading it out.
      bottomBar.animate()
          .translationY(bottomBar.getHeight())
          .setDuration(150)
          .alpha(0f)
          .start();
    }

    if (callbacks.hasPermissions(AppConstants.REQUIRED_PERMISSIONS)) {
      cameraView.hideAccessRequest();
      callbacks.onCameraOpened(cameraView);
      cameraView.setCameraListener(new CameraView.CameraListener() {
        @Override public void onRecordingStarted() {
          // Only an open triggered by a long press prepares capture as soon as recording reports
          // that it has started.
          if (startRecording) {
            cameraView.prepareCapture();
          }
          callbacks.onRecordingFinished();
        }

        @Override
        public void onVideoReady(File mediaFile, File imageFile,
            List<File> pieces, List<File> cropedFrames) {
          // recorder is set by startStreamer, which runs on the long press that starts a
          // recording.
          recorder.stop();

          // The host receives an empty list in place of the cropped frames.
          callbacks.onVideoRecorded(mediaUuid, mediaFile, imageFile, pieces, new ArrayList<File>());
        }

        @Override
        public void onPhotoCaptured(File file) {
          if (fabCamera != null) {
            fabCamera.unhighlight();
          }

          callbacks.onImageCaptured(file);
        }
      });
    } else {
      cameraView.showAccessRequest();
    }
  }

  /**
   * Restores the controls and bottom bar, hides the view and marks it CAMERA_CLOSED, then tells
   * the host that recording finished and the camera stopped.
   */
  private void hideCameraPreview() {
    cameraView.showControls();
    showBottomBar();
    Logger.infoObject(this, "hideCameraPreview");
    callbacks.onPreviewRemoved(cameraView);
    cameraView.setVisibility(View.GONE);
    cameraView.setCurrentState(VideoRecordingState.CAMERA_CLOSED);
    callbacks.onRecordingFinished();

    EventBus.getInstance().post(new RestoreToastsEvent());
    callbacks.onCameraStopped();
  }

  public boolean isCameraOpen() {
    // Every state other than CAMERA_CLOSED, including CAMERA_ANIMATING, counts as open.
    return cameraView.getCurrentState() != VideoRecordingState.CAMERA_CLOSED;
  }

  public void refreshCamera() {
    cameraView.showBackButtonView();
  }

  public boolean isCameraBusy() {
    return cameraView.isVisibleToUser();
  }

  public void onPermissionsResult(String[] permissions, int[] grantResults) {
    Logger.infoObject(this, "onPermissionsGranted(permissions: {}, grantResults: {})", permissions, grantResults);

    // Any single denial ends processing, and in stage zero it also closes the camera. An empty
    // result array passes the loop and counts as granted.
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        if (ftuxStage == STAGE_ZERO) {
          animateCameraClose();
        }
        return;
      }
    }

    // Setting previewRemoved lets resume show the preview again if the activity pauses and later
    // returns.
    previewRemoved = true;
    showCameraPreview(false);

    if (ftuxStage == STAGE_ZERO) {
      advanceFtux();
    }
  }
}
