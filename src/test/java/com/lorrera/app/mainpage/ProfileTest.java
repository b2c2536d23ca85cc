package com.lorrera.app.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.constants.AppConstants;
import com.lorrera.app.settings.AccountActivity;
import com.lorrera.app.views.AccountCellCustomView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The signed-in user's own profile: a new avatar picked, cropped and uploaded; the account screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private StandIns standIns;
    private String ann;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standIns = StandIns.startFresh(app);
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        String bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        standIns.backend.postMessage(bob, "text/plain", "Morning!", Arrays.asList(ann), null);
        standIns.signInAs(ann);
        main = (MainActivity) MainPageTest.launch();
        MainPageTest.waitForList(main, 1);
    }

    @After
    public void tearDown() {
        MainPageTest.finish(standIns);
    }

    /** Taps the drawer's photo, picks a picture from the gallery and lets the crop screen answer. */
    private void pickAndCrop(int color) throws Exception {
        shadowOf(main.getApplication()).grantPermissions(AppConstants.REQUIRED_PERMISSIONS);
        main.findViewById(R.id.drawer_user_photo).performClick();
        StandIns.settle(200);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // a 400x300 picture picked from the gallery
        File picked = new File(main.getCacheDir(), "picked" + color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the crop screen, then its result back on the main page
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Activity cropActivity = MainPageTest.open(CropImageActivity.class, crop);
        shadowOf(main).receiveResult(crop, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());
    }

    @Test
    public void newAvatarIsPickedCroppedAndUploaded() throws Exception {
        pickAndCrop(Color.GREEN);

        StandIns.waitFor(() -> standIns.backend.user(ann).get("large_pictureUrl") != null);
        String url = (String) standIns.backend.user(ann).get("large_pictureUrl");
        Bitmap uploaded;
        try (InputStream in = new URL(url).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        assertEquals(1000, uploaded.getWidth());
        assertEquals(1000, uploaded.getHeight());
        StandIns.waitFor(() -> main.findViewById(R.id.drawer_photo_progress).getVisibility() == View.GONE);
        // the stored user, which the profile page and the drawer show, follows
        StandIns.waitFor(() -> url.equals(HelpfulApplication.getCurrentUser(main).getLarge_pictureUrl()));
    }

    @Test
    public void failedUploadShowsAnErrorAndTheNextOneStillGoesThrough() throws Exception {
        standIns.backend.failNext("users/me/photo");
        pickAndCrop(Color.RED);
        View progress = main.findViewById(R.id.drawer_photo_progress);
        StandIns.waitFor(() -> MainPageTest.texts(main.getWindow().getDecorView()).contains("Error uploading image"));
        assertEquals(View.GONE, progress.getVisibility());
        assertNull(standIns.backend.user(ann).get("large_pictureUrl"));

        pickAndCrop(Color.GREEN);
        StandIns.waitFor(() -> standIns.backend.user(ann).get("large_pictureUrl") != null);
        StandIns.waitFor(() -> progress.getVisibility() == View.GONE);
    }


    @Test
    public void profilePageEditOpensTheAccountWhereTheBirthdayIsSaved() throws Exception {
        ((ViewGroup) main.findViewById(R.id.main_bottom_navigation)).getChildAt(2).performClick();
        StandIns.settle(300);
        RecyclerView profile = (RecyclerView) main.findViewById(R.id.profile_recycler_view);
        StandIns.waitFor(() -> profile.getChildCount() > 1);
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.profile_header_name)).getText().toString());
        main.findViewById(R.id.profile_header_edit_button).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), open.getComponent().getClassName());

        AccountActivity account = MainPageTest.open(AccountActivity.class, open);
        assertEquals("ann@acme.example", ((AccountCellCustomView) account.findViewById(R.id.account_email)).getEntryText());
        account.findViewById(R.id.account_birthday).performClick();
        StandIns.settle(200);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        picker.updateDate(1990, 4, 17);
        ActivityController<?> accountScreen = MainPageTest.opened.get(MainPageTest.opened.size() - 1);
        synchronized (standIns.backend) { // the server is busy a moment, and the user leaves meanwhile
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the save starts
            accountScreen.pause();
        }
        StandIns.waitFor(() -> "1990-05-17T00:00:00Z".equals(standIns.backend.user(ann).get("dob")));
        accountScreen.resume();
        AccountCellCustomView birthday = (AccountCellCustomView) account.findViewById(R.id.account_birthday);
        StandIns.waitFor(() -> birthday.getEntryText().length() > 0);
        assertEquals("May 17", birthday.getEntryText());
    }
}
