package com.lorrera.app.camera;

import static com.lorrera.app.StandIns.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lorrera.app.PhotoLibrary;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.camerakit.CameraKitView;
import com.lorrera.app.camerakit.PhotoLibraryAdapter;
import com.lorrera.app.camerakit.utils.MediaFiles;
import com.lorrera.app.constants.AppConstants;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.media.ImagePreviewActivity;
import com.lorrera.app.media.MediaFile;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.motionviews.widget.MotionView;
import com.lorrera.app.sticker.StickerSelectActivity;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.video.AudioPictureActivity;
import com.lorrera.app.video.VideoPreviewActivity;
import com.lorrera.app.video.VideoRecipientActivity;
import com.lorrera.app.views.GalleryLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The camera screen, a voice-over on a picture from its library and the picture preview with
 * stickers, on a signed-in app against the stand-ins. The device is Robolectric's: two cameras (front 0,
 * back 1), a microphone of silence, pass-through AVC and AAC encoders (TwoFrameAacShadow), a media muxer that
 * writes the samples to the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TwoFrameAacShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    private static final int FRAME_BYTES = 640 * 480 * 3 / 2; // the shadow camera's NV21 preview frame

    private Application app;
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = StandIns.start(app);
        standIns.signInAs(standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1"));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        shadowOf(app).grantPermissions(AppConstants.REQUIRED_PERMISSIONS);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() {
        // runs what the last tap posted (ButterKnife enables clicks again by a post, for all tests)
        shadowOf(Looper.getMainLooper()).idle();
        standIns.stop();
    }

    @Test
    public void recordedClipGoesToVideoPreview() {
        MainActivity main = openCamera(Robolectric.buildActivity(MainActivity.class).setup().get());

        Intent preview = recordClip(main);

        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File clip = ((MediaFile) preview.getSerializableExtra("com.lorrera.app.video.VideoPreviewActivity.VideoFile")).toFile();
        assertTrue(clip.length() > 0);
        ArrayList<String> pieces = preview.getStringArrayListExtra("com.lorrera.app.video.VideoPreviewActivity.Pieces");
        assertEquals(1, pieces.size());
        assertEquals(clip.getPath(), pieces.get(0));
        // the microphone's sound went to live transcription under the message's id, ending with the final chunk
        String mediaId = preview.getStringExtra("com.lorrera.app.video.VideoPreviewActivity.MediaId");
        StandIns.waitFor(() -> standIns.backend.transcriptionChunks(mediaId).stream().anyMatch(c -> Boolean.TRUE.equals(c.get("is_final"))));
    }

    @Test
    public void photoWithBackCameraGoesToPicturePreview() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // opening the camera takes the in-app toasts away, the one shown and the one queued
        ToastModel.newBuilder().message("Password reset email sent!").duration(-2).build().show(app);
        ToastModel.newBuilder().message("Invite sent").build().show(app);
        StandIns.settle(100);
        assertEquals(Arrays.asList("Password reset email sent!"), StandIns.toastTexts());
        openCamera(main);
        assertTrue(StandIns.toastTexts().isEmpty());
        ToastModel.newBuilder().message("Camera ready").build().show(app);
        StandIns.settle(100);
        assertEquals(Arrays.asList("Camera ready"), StandIns.toastTexts());

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        main.findViewById(R.id.camera_flip_button).performClick();
        StandIns.settle(200);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        main.findViewById(R.id.fab_camera).performClick();
        StandIns.settle(200);

        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        MediaFile photo = (MediaFile) preview.getSerializableExtra(ImagePreviewActivity.FILE_EXTRA);
        assertTrue(photo.toFile().exists());
    }

    @Test
    public void cameraThatFailsToOpenSaysSo() {
        ShadowCamera.clearCameraInfo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToastModel.newBuilder().message("Invite sent").duration(-2).build().show(app);
        StandIns.settle(100);

        // the toast from before the camera goes; the camera's own error shows, and so does a later toast
        openCamera(main);
        assertEquals(Arrays.asList("Failed to start your camera. You may need to restart the app or device."), StandIns.toastTexts());
        ToastModel.newBuilder().message("Camera ready").duration(-2).build().show(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Camera ready"), StandIns.toastTexts());
    }

    @Test
    public void voiceOverOnLibraryPictureGoesToVideoPreview() throws Exception {
        File picture = writePicture("beach.jpg", 40, 30, Color.BLUE);
        PhotoLibrary.holding(picture.getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openCamera(Robolectric.buildActivity(MainActivity.class).setup().get());

        main.findViewById(R.id.image_button).performClick();
        final GalleryLayout gallery = main.findViewById(R.id.photo_library_layout);
        StandIns.waitFor(() -> gallery.photoLibraryAdapter != null);
        assertFalse("the library is read off the main thread", PhotoLibrary.readOnMainThread);
        // the first cell after the blank leading ones is the picture
        gallery.photoLibraryAdapter.getView(PhotoLibraryAdapter.getColumnCount(main), null, gallery).performClick();
        StandIns.settle(200);
        Intent voiceOver = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPictureActivity.class.getName(), voiceOver.getComponent().getClassName());

        AudioPictureActivity audioPicture = Robolectric.buildActivity(AudioPictureActivity.class, voiceOver).setup().get();
        StandIns.settle(200);
        Intent preview = recordClip(audioPicture);

        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap cover = BitmapFactory.decodeFile(preview.getStringExtra("com.lorrera.app.video.VideoPreviewActivity.CoverFile"));
        int centre = cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), Color.blue(centre) > 200 && Color.red(centre) < 60);
    }

    /** The picture's preview, opened from the main page, with the first sticker (a yellow disc) on it. */
    private ImagePreviewActivity previewWithSticker(File picture, MediaRecipientSpec recipients) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImagePreviewActivity.start(main, MediaFile.createTemporary(picture.getPath()), recipients);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        preview.findViewById(R.id.add_sticker_button).performClick();
        Intent pick = shadowOf(preview).getNextStartedActivity();
        StickerSelectActivity stickers = Robolectric.buildActivity(StickerSelectActivity.class, pick).setup().get();
        GridView grid = stickers.findViewById(R.id.sticker_grid);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0)); // the yellow disc
        shadowOf(preview).receiveResult(pick, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        final MotionView stickersView = preview.findViewById(R.id.stickers_view);
        StandIns.waitFor(() -> stickersView.getEntities().size() == 1);
        return preview;
    }

    @Test
    public void stickerIsBurnedIntoPictureSent() throws Exception {
        File picture = writePicture("desk.jpg", 800, 200, Color.WHITE); // not the screen's shape
        ImagePreviewActivity preview = previewWithSticker(picture, MediaRecipientSpec.UNSPECIFIED);
        preview.findViewById(R.id.send_image_button).performClick();

        Intent send = shadowOf(preview).getNextStartedActivity();
        assertEquals(VideoRecipientActivity.class.getName(), send.getComponent().getClassName());
        File sent = ((MediaFile) send.getSerializableExtra("video_file_path")).toFile();
        assertNotEquals(picture, sent);
        Bitmap burned = BitmapFactory.decodeFile(sent.getPath());
        assertEquals(800, burned.getWidth());
        assertEquals(200, burned.getHeight());
        int centre = burned.getPixel(400, 100);
        assertTrue(Integer.toHexString(centre), Color.red(centre) > 200 && Color.green(centre) > 150 && Color.blue(centre) < 80);
        // the disc keeps its shape, as it lay over the centre-cropped picture on the screen
        int across = 0, down = 0;
        for (int x = 0; x < 800; x++) if (Color.blue(burned.getPixel(x, 100)) < 80) across++;
        for (int y = 0; y < 200; y++) if (Color.blue(burned.getPixel(400, y)) < 80) down++;
        assertTrue(across + " x " + down, Math.abs(across - down) <= 2);
        int corner = burned.getPixel(5, 5);
        assertTrue(Integer.toHexString(corner), Color.red(corner) > 240 && Color.blue(corner) > 240);
    }

    @Test
    public void aSecondTapOnSendKeepsTheReplyPictureBeingSent() throws Exception {
        File picture = writePicture("reply.jpg", 400, 400, Color.WHITE);
        ImagePreviewActivity preview = previewWithSticker(picture, MediaRecipientSpec.replyToPrivateMessage("Bob Stone", "bob"));

        preview.findViewById(R.id.send_image_button).performClick();
        StandIns.settle(50);
        preview.findViewById(R.id.send_image_button).performClick(); // a quick second tap

        Intent upload = shadowOf(app).getNextStartedService();
        assertTrue(((MediaFile) upload.getSerializableExtra("videoInFilePath")).toFile().exists());
    }

    @Test
    public void refusedCameraAccessKeepsCameraClosed() {
        shadowOf(app).denyPermissions(AppConstants.REQUIRED_PERMISSIONS);
        MainActivity main = openCamera(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(main.findViewById(R.id.request_access_view).isShown());
        assertFalse(main.findViewById(R.id.fab_camera).isEnabled());

        main.findViewById(R.id.access_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied(request));
        StandIns.settle(200);

        assertTrue(main.findViewById(R.id.request_access_view).isShown());
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.enable)));
        assertNull(ReflectionHelpers.getField(main.findViewById(R.id.camera_kit_view), "camera"));
    }

    @Test
    public void refusedCameraAccessAtFirstUseClosesCamera() {
        shadowOf(app).denyPermissions(AppConstants.REQUIRED_PERMISSIONS);
        Intent fromOnboarding = new Intent(app, MainActivity.class).putExtra(MainActivity.ONBOARDING_FLAG_KEY, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromOnboarding).setup().get();
        StandIns.settle(200);
        assertTrue(texts(main.findViewById(R.id.camera_view)).contains(main.getString(R.string.camera_ftux_welcome)));

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied(request));
        StandIns.settle(200);

        assertEquals(View.GONE, main.findViewById(R.id.camera_view).getVisibility());
        assertFalse(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.camera_ftux_welcome)));
    }

    /** Taps the record button: the camera screen opens. */
    private <A extends Activity> A openCamera(A activity) {
        activity.findViewById(R.id.fab_camera).performClick();
        StandIns.settle(200);
        return activity;
    }

    /** Holds the record button of the open camera for a few frames and lets go; returns the screen it starts. */
    private Intent recordClip(Activity activity) {
        View fab = activity.findViewById(R.id.fab_camera);
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // long press: recording starts
        File[] clips = MediaFiles.getMediaDirectory(app).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, clips.length);
        // what the device's retriever reads from the finished clip
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(clips[0])),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        CameraKitView kit = activity.findViewById(R.id.camera_kit_view);
        Camera camera = ReflectionHelpers.getField(kit, "camera");
        for (int i = 0; i < 10; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[FRAME_BYTES]);
            StandIns.settle(40);
        }
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        final ShadowActivity shadow = shadowOf(activity);
        StandIns.waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    private File writePicture(String name, int width, int height, int color) throws IOException {
        File picture = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return picture;
    }

    private static int[] denied(ShadowActivity.PermissionsRequest request) {
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        return results;
    }
}
