/*
 * Runs a camera screen over a background image. Recording goes through a CameraHelper, whose
 * callbacks drive the CameraView and hand a finished recording to VideoPreviewActivity. Each
 * onResume subscribes to the app event bus and opens the camera; bus events open the cue card
 * screen, reopen the camera, set recipients or close the camera. Stored recipients, whether from
 * the intent or from an event, are also dropped whenever the camera is dismissed. Returning from
 * the preview screen finishes this activity together with the activities below it that share its
 * affinity.
 */
package com.lorrera.app.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import butterknife.BindView;

import com.lorrera.app.Logger;
import com.lorrera.app.PhotoUploadManager;
import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.camerakit.CameraHelper;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.CameraErrorEvent;
import com.lorrera.app.events.CameraRestartEvent;
import com.lorrera.app.events.CueCardRequestEvent;
import com.lorrera.app.events.DoneEvent;
import com.lorrera.app.events.RecipientsEvent;
import com.lorrera.app.media.MediaFile;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.PermissionUtils;
import com.lorrera.app.views.CameraView;

import java.io.File;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class AudioPictureActivity extends StatusBarActivity {
	public static final int NEXT_REQUEST_CODE = 3794;
	/**
	 * Request code for the preview screen; any result for it ends the activity stack through
	 * finishAffinity.
	 */
	private static final int VIDEO_PREVIEW_REQUEST_CODE = 28271;

	private static final String IMAGE_FILE_EXTRA = "IMAGE_FILE";

	@BindView(R.id.camera_view)
	CameraView cameraView;

	private MediaRecipientSpec recipients;

	/**
	 * Result intent from the cue card screen, kept so the next CueCardRequestEvent reopens that
	 * screen with it; several camera callbacks reset it to null.
	 */
	private Intent cueCardIntent;

	private PackageInfo packageInfo;

	private CameraHelper cameraHelper;

	private File imageFile;

	private PhotoUploadManager cueCardManager;

	private CompositeSubscription subscriptions;

	/**
	 * The image and recipients travel as serializable extras; onCreate shows the image as the
	 * camera background.
	 */
	public static void start(@NonNull Activity activity, @NonNull MediaFile imageFile, @NonNull MediaRecipientSpec recipients) {

		Intent intent = new Intent(activity, AudioPictureActivity.class);
		intent.putExtra(IMAGE_FILE_EXTRA, imageFile);
		intent.putExtra("INTENT_VIDEO_RECIPIENTS", recipients);
		activity.startActivity(intent);
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		subscriptions = new CompositeSubscription();
		cueCardManager = new PhotoUploadManager();

		// Recipients are optional; without them getRecipients falls back to the base class value.
		if (getIntent().hasExtra("INTENT_VIDEO_RECIPIENTS")) {
			recipients = (MediaRecipientSpec) getIntent().getSerializableExtra(
					"INTENT_VIDEO_RECIPIENTS");
		}


		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("NameNotFound", e);
		}

		cameraHelper = createCameraHelper();
		// The helper is created and bound here so that it exists before onResume calls openCamera.
		cameraHelper.bindActivity(this, DisplayUtils.getScreenHeight(this));


		Logger.infoObject(this, "Run deeplink from onCreate");

		MediaFile imageFile = (MediaFile) getIntent().getSerializableExtra(IMAGE_FILE_EXTRA);
		// Without an image extra the camera view keeps its default background.
		if (imageFile != null) {
			File file = imageFile.toFile();
			cameraView.setBackgroundImage(file);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The camera is closed before the helper is destroyed, because dismissCameraIfOpen still
		// queries the helper's open and busy state.
		dismissCameraIfOpen();
		cameraHelper.destroy();
	}

	protected CameraHelper createCameraHelper() {
		CameraHelper.CameraCallbacks uiListener = new CameraHelper.CameraCallbacks() {

			@Override
			public boolean isRecording() {
				return true;
			}

			@Override
			public void onImageCaptured(File imageFile) {

			}

			@Override
			public void onRecordingStopped() {

			}

			@Override
			public void requestPermissions(String[] permissions, int code) {
				ActivityCompat.requestPermissions(AudioPictureActivity.this, permissions, code);
			}

			@Override
			public boolean hasPermissions(String[] permissions) {
				return PermissionUtils.hasPermissions(AudioPictureActivity.this, permissions);
			}

			@Override
			public void onCameraOpened(CameraView cameraView) {
				// Each callback that resets the cue card also forgets the saved cue card intent,
				// so the next request starts the cue card screen without one.
				cueCardIntent = null;
				cameraView.setupCueCard(null);
				// The callback's cameraView parameter shadows the bound field; the call goes to
				// the view the helper passes in.
				cameraView.openCamera();
			}

			@Override
			public void onCameraAttached(CameraView cameraView) {

			}

			@Override
			public void onCameraDetached(CameraView cameraView) {

			}

			@Override
			public void onPreviewRemoved(CameraView cameraView) {
				cueCardIntent = null;
				cameraView.setupCueCard(null);
				cameraView.closeCamera();
			}

			@SuppressLint("RtlHardcoded")
			@Override
			public void onRecordingStarted() {
				cueCardIntent = null;
				cameraView.setupCueCard(null);
			}

			@Override
			public void onCameraReset() {

			}

			@Override
			public void onCameraStopped() {
				cueCardIntent = null;
				cameraView.setupCueCard(null);
			}

			@Override
			public void onCameraClosed() {
				// Closing the camera ends this screen.
				finish();
			}

			@Override
			public void onVideoEvent(CameraErrorEvent event) {
				// A camera error and the start of preview both close the camera through the same
				// path, which also drops any recipients.
				dismissCameraIfOpen();
			}

			@Override
			public void onPreviewStarted() {
				dismissCameraIfOpen();
			}

			@Override
			public void onVideoRecorded(String callingIntent, File videoFile, File previewFrame, List<File> audio, List<File> photos) {
				cueCardIntent = null;
				cameraView.setupCueCard(null);

				// Recipients come from getRecipients, so a RecipientsEvent received earlier wins over
				// the base value.
				MediaFile previewFile = MediaFile.createTemporary(videoFile.getPath());
				// The recorded file is wrapped as a temporary MediaFile; the preview's result
				// arrives in onActivityResult under VIDEO_PREVIEW_REQUEST_CODE.
				VideoPreviewActivity.startForResult(AudioPictureActivity.this,
						previewFile, previewFrame, audio, photos,
						getRecipients(), callingIntent, VIDEO_PREVIEW_REQUEST_CODE);
			}

			@Override
			public void onRecordingFinished() {
			}
		};
		return new CameraHelper(uiListener);
	}

	private void setRecipients(MediaRecipientSpec recipients) {
		// A RecipientsEvent both stores the recipients and reopens the camera.
		this.recipients = recipients;
		openCamera();
	}

	protected void openCamera() {
		// onResume, CameraRestartEvent and setRecipients all open the camera through here, always
		// passing false.
		cameraHelper.animateCameraOpen(false);
	}

	// Closes the camera if it is open or busy; returns whether it did.
	private boolean dismissCameraIfOpen() {
		// Clearing recipients here makes later getRecipients calls fall back to the base class.
		if (recipients != null) {
			recipients = null;
		}
		boolean closed = false;
		// A camera that is busy but not yet open is also closed.
		if (cameraHelper.isCameraOpen() || cameraHelper.isCameraBusy()) {
			cameraHelper.animateCameraClose();
			closed = true;
		}
		return closed;
	}

	@Override
	protected MediaRecipientSpec getRecipients() {
		return (recipients != null) ? recipients : super.getRecipients();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.audio_picture_layout;
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			Intent intent = getIntent();
			// The snackbar shows once: the extra is removed after showing, so later focus gains
			// skip it.
			boolean showSnackbar = intent.getBooleanExtra("SHOW_INVITE_SNACKBAR", false);

			Logger.infoObject(this, "Should show sent invites snackbar: {}", showSnackbar);

			if (showSnackbar) {
				ToastModel.newBuilder().setText(R.string.invites_sent)
						.setDuration(0).build().show(this);

				intent.removeExtra("SHOW_INVITE_SNACKBAR");
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		Logger.infoObject(this, "onBackPressed");
		// Both branches call super; a visible camera view also posts DoneEvent, which the bus
		// subscriber turns into dismissCameraIfOpen.
		if (cameraView.getVisibility() == View.VISIBLE) {
			EventBus.getInstance().post(new DoneEvent());
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		subscribeEventBus();

		// Opening on every resume means that returning from the cue card screen reopens the
		// camera.
		openCamera();

		// Fullscreen is entered only if the helper reports the camera open right after the open
		// request.
		if (cameraHelper.isCameraOpen()) {
			enterFullscreen();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Recipients are dropped on pause, so after returning getRecipients uses the base value until a
		// new RecipientsEvent arrives.
		recipients = null;
		// clear unsubscribes the bus subscription and keeps the composite for the next onResume.
		subscriptions.clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case VIDEO_PREVIEW_REQUEST_CODE:
				// Runs for any result code, including a cancelled preview.
				finishAffinity();
				break;
			case 101:
				// For request code 101, only result code 100 applies the returned "text" extra to
				// the cue card and keeps the intent for the next CueCardRequestEvent.
				if (100 == resultCode) {
					cameraView.setupCueCard(data.getStringExtra("text"));
					cueCardIntent = data;
				}
				break;
			default:
				break;
		}
	}

	private void subscribeEventBus() {
		// Events are handled on the main thread; event types not listed below are ignored.
		subscriptions.add(EventBus.getInstance().getObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new LoggingSubscriber<BaseEvent>(AudioPictureActivity.this, "EventBus") {
					@Override
					public void onNext(BaseEvent event) {
						super.onNext(event);
						if (event instanceof CueCardRequestEvent) {
							if (cueCardIntent != null) {
								VideoCueCardActivity.start(AudioPictureActivity.this, cueCardIntent);
							} else {
								VideoCueCardActivity.start(AudioPictureActivity.this);
							}
						} else if (event instanceof CameraRestartEvent) {
							openCamera();
						} else if (event instanceof RecipientsEvent) {
							setRecipients(((RecipientsEvent) event).recipient);
						} else if (event instanceof DoneEvent) {
							dismissCameraIfOpen();
						}
					}
				}));
	}
}
