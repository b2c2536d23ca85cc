/*
 * Runs the app's main screen: a pager driven by the bottom navigation, a navigation drawer showing
 * the user's avatar, and a camera overlay run by CameraHelper, whose callbacks lock the drawer
 * while recording and open a preview screen once a photo or video is captured. Cross-screen
 * actions arrive as EventBus events and are handled on the main thread by the subscriber set up in
 * onResume. That subscriber and the badge, avatar-upload and user-photo streams share one
 * CompositeSubscription that onPause clears, so these events and updates are only handled while
 * the activity is resumed. Request codes link the flows: code 2 is both the avatar permission
 * request and the image chooser result, which leads to the crop screen and then the avatar upload.
 * Deep links whose fourth slash-separated piece is "video" load that message's thread page and
 * open ThreadActivity, both from onCreate and from onNewIntent.
 */
package com.lorrera.app.mainpage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crash.reporting.CrashReporter;
import com.lorrera.app.Logger;
import com.lorrera.app.PhotoUploadManager;
import com.lorrera.app.R;
import com.lorrera.app.StatusBarActivity;
import com.lorrera.app.api.ActiveEvent;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.ThreadPager;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.cache.Directory;
import com.lorrera.app.cache.SimpleCache;
import com.lorrera.app.camerakit.CameraHelper;
import com.lorrera.app.camerakit.ItemSelectedEvent;
import com.lorrera.app.constants.AppConstants;
import com.lorrera.app.connector.event.ClearEvent;
import com.lorrera.app.connector.event.EmployeeEvent;
import com.lorrera.app.employee.EmployeeProfileDialog;
import com.lorrera.app.events.ActionDialogDismissedEvent;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.CameraErrorEvent;
import com.lorrera.app.events.CameraRestartEvent;
import com.lorrera.app.events.CueCardRequestEvent;
import com.lorrera.app.events.DoneEvent;
import com.lorrera.app.events.ProfileClickEvent;
import com.lorrera.app.events.RecipientsEvent;
import com.lorrera.app.events.RecordingStoppedEvent;
import com.lorrera.app.events.ReloadEvent;
import com.lorrera.app.events.SearchRequestEvent;
import com.lorrera.app.login.auth.LoginEvent;
import com.lorrera.app.mainpage.events.ChangeAvatarEvent;
import com.lorrera.app.mainpage.events.CreateGroupEvent;
import com.lorrera.app.mainpage.events.PageSelectedEvent;
import com.lorrera.app.mainpage.pages.InvitesFragment;
import com.lorrera.app.media.ImagePreviewActivity;
import com.lorrera.app.media.MediaFile;
import com.lorrera.app.media.TextMessageActivity;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.User;
import com.lorrera.app.search.SearchActivity;
import com.lorrera.app.search.entries.SearchEntry;
import com.lorrera.app.slack.SlackAuthManager;
import com.lorrera.app.thread.ThreadActivity;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.KeyboardUtils;
import com.lorrera.app.utils.PermissionUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.utils.ViewAnimations;
import com.lorrera.app.video.AudioPictureActivity;
import com.lorrera.app.video.VideoCueCardActivity;
import com.lorrera.app.video.VideoPreviewActivity;
import com.lorrera.app.views.BadgeView;
import com.lorrera.app.views.CameraView;
import com.lorrera.app.views.NonSwipeableViewPager;
import com.theartofdev.edmodo.cropper.CropImage;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The base class supplies the content view through getLayoutResource, a fallback media recipient
 * through getMediaRecipient, and the loading overlay that the deep-link and sign-in flows show and
 * hide.
 */
public class MainActivity extends StatusBarActivity
{
    public static final String HELP_URL= "https://www.vendor.example/help" ;
    public static final String TERMS_URL = "https://www.vendor.example/terms-of-use";
    public static final String PRIVACY_URL = "https://www.vendor.example/integrations-data-privacy";
    /**
     * onResume checks only whether this extra is present, never its value; when it is present,
     * each resume either starts the record FTUX or refreshes the camera.
     */
    public static final String ONBOARDING_FLAG_KEY = "FROM_ONBOARDING_FLAG";
    /**
     * Request code for a screen whose OK result carries a GROUP_ID extra; onActivityResult then
     * opens that group's thread.
     */
    public static final int THREAD_REQUEST_CODE = 421;
    private static final String ERROR_UPLOAD_MESSAGE = "Error uploading image";
    /**
     * Appended to the external cache directory path in pickAvatarImage to name the file that
     * camera apps write the avatar photo into.
     */
    private static final String TEMP_FILE_PATH = "/tempFile.png";

    @BindView(R.id.camera_view)
    CameraView cameraView;
    @BindView(R.id.creating_account_overlay)
    View creatingAccountOverlay;

    /**
     * Starts as an unscheduled Timer, so onPause and hideCreatingAccountOverlay can cancel it even
     * when no overlay timeout was ever set.
     */
    @NonNull
    private Timer timer = new Timer();

    @BindView(R.id.content_layout)
    FrameLayout rootLayout;
    @BindView(R.id.app_version)
    TextView appVersionTextView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.main_view_pager)
    NonSwipeableViewPager viewPager;
    @BindView(R.id.main_bottom_navigation)
    BottomNavLayout bottomNavLayout;

    @BindView(R.id.updates_badge)
    BadgeView updatesBadge;
    @BindView(R.id.navigation_drawer_container)
    NavigationDrawerLayout navigationDrawerContainer;
    @BindView(R.id.ftux_home_coworkers)
    ViewGroup ftuxHomeView;
    @BindView(R.id.ftux_invite_coworkers)
    ViewGroup ftuxInvitePeopleView;
    @BindView(R.id.snackbar_holder)
    View snackBarHolderView;
    /**
     * Result intent of the last cue-card screen, kept so the next CueCardRequestEvent reopens that
     * screen with the same text; it is reset whenever the camera opens, recording starts, media is
     * captured, or the preview is removed.
     */
    private Intent cueCardIntent;

    /**
     * Created once in onCreate and only cleared, not unsubscribed, in onPause, so it can accept a
     * fresh set of subscriptions on every onResume.
     */
    private CompositeSubscription subscriptions;
    /**
     * Stays null if the package lookup fails; the version label then shows an empty string.
     */
    private PackageInfo packageInfo;

    /**
     * Set each time the avatar chooser is built; result code 2 treats a missing data URI plus this
     * file as a camera capture, and the crop result hands it to the uploader again.
     */
    private File tempImageFile;
    private PhotoUploadManager avatarUploader;

    private CameraHelper cameraHelper;
    /**
     * Becomes true on CreateGroupEvent and false on RecordingStoppedEvent, or on a resume with the
     * camera closed; it is passed as the last argument to VideoPreviewActivity.start.
     */
    private boolean videoRecording = false;

    /**
     * Limits showFtux to one run for each activity instance, even though onResume may call it
     * again.
     */
    private boolean startupShown = false;
    /**
     * When true, updateBadgeCount makes the badge invisible instead of anchoring it to the first
     * navigation item.
     */
    private  boolean badgeHidden =false;

    /**
     * Recipient chosen through a RecipientsEvent; it takes priority over the base class's
     * recipient and is dropped on pause and whenever the camera is dismissed.
     */
    @Nullable
    private MediaRecipientSpec mediaRecipient;
    /**
     * Removed and nulled when recording starts, so it does not cover the camera view.
     */
    private Tooltip.TooltipView cueCardTooltip;
    /**
     * Page 1 is looked up as an InvitesFragment after the contacts permission is granted and when
     * that page is selected.
     */
    MainPagerAdapter pagerAdapter;


    /**
     * The flags clear the existing task, so this activity becomes the only screen in it; the
     * params become the intent extras read later, such as the onboarding flag and
     * SHOW_INVITE_SNACKBAR.
     */
    public static void launch(final Activity activity, Bundle params)
    {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtras(params);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        // The base class sets main_layout (getLayoutResource) as content and binds it, so the bound
        // views below are ready.
        super.onCreate(savedInstanceState);

        subscriptions = new CompositeSubscription();

        avatarUploader = new PhotoUploadManager();

        pagerAdapter = new MainPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 3, up to three pages on each side stay created, so switching tabs
        // through setCurrentItem does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);

        try {
            // On failure the error is only logged, and packageInfo stays null for the version
            // label below.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("NameNotFound", e);
        }

        // This block runs only on a fresh start; after the activity is recreated, the pager keeps
        // its restored page, and neither the overlay nor the contacts request is repeated.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(0, false);

            showCreatingAccountOverlay();

            // A new user's first visit asks for the contacts; the answer (code 5) shows the home hint.
            if (PreferenceUtils.shouldShowHomeFtux(this)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 5);
            }
        }

        // For example, versionName "2.1" and versionCode 40 give "2.1.40", which is formatted into
        // the settings version string; a null packageInfo gives "".
        String versionText = getString(R.string.settings_version_number, packageInfo == null ? "" :packageInfo.versionName + "." + packageInfo.versionCode);

        appVersionTextView.setText(versionText);

        // The helper comes from the overridable createCameraHelper and is then bound to this
        // activity together with the screen height.
        cameraHelper  = createCameraHelper();
        cameraHelper.bindActivity(this,DisplayUtils.getScreenHeight(this));
        View textMessageButton = findViewById(R.id.text_message_button);
        textMessageButton.setVisibility(View.VISIBLE);
        // The text message goes to the same recipient a capture would use: the event recipient if
        // one is set, otherwise the base class's.
        textMessageButton.setOnClickListener(v -> TextMessageActivity.start(this, getMediaRecipient()));

        Logger.infoObject(this,"Run deeplink from onCreate");
        // Covers a deep link in the launching intent; links delivered to an already-running
        // instance come in through onNewIntent.
        handleDeeplink(getIntent());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // This must run before cameraHelper.destroy, because dismissCameraIfOpen queries the
        // helper's open and busy state.
        dismissCameraIfOpen();

        cameraHelper.destroy();
    }

    protected CameraHelper createCameraHelper()
    {
        // Bridges helper events to this activity; permission requests go through ActivityCompat,
        // so their answers come back in onRequestPermissionsResult under the helper's own request
        // code.
        CameraHelper.CameraCallbacks cameraListener = new CameraHelper.CameraCallbacks()
        {
            @Override
            public void onCameraAttached(CameraView cameraView)
            {

            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode)
            {
                ActivityCompat.requestPermissions(MainActivity.this, permissions, requestCode);
            }

            @Override
            public boolean hasPermissions(String[] permissions)
            {
                return PermissionUtils.hasPermissions(MainActivity.this, permissions);
            }

            @Override
            public void onCameraOpened(CameraView cameraView)
            {
                // A newly opened camera starts without any cue-card text from a previous session.
                cueCardIntent = null;
                cameraView.openCamera();
            }

            @Override
            public void onCameraDetached(CameraView cameraView)
            {

            }

            @Override
            public void onCameraReset()
            {

            }

            @Override
            @SuppressLint("RtlHardcoded")
            public void onRecordingStarted()
            {
                cueCardIntent = null;
                cameraView.setupCueCard(null);

                // The drawer is closed and locked closed for the whole recording, so an edge swipe
                // cannot open it over the camera; onCameraStopped unlocks it.
                getDrawerLayout().closeDrawer(Gravity.LEFT);

                getDrawerLayout().requestDisallowInterceptTouchEvent(true);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                if(cueCardTooltip != null)
                {
                    cueCardTooltip.remove();
                    cueCardTooltip = null;
                }

                // The status background view is found by tag, hidden while recording and shown
                // again in onCameraStopped; if no view has that tag, the step is skipped.
                View statusBar = getWindow().getDecorView().findViewWithTag("status_background");
                if (statusBar != null)
                {
                    statusBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onRecordingFinished()
            {

            }

            @Override
            public void onRecordingStopped(){}

            @Override
            public boolean isRecording()
            {
                return true;
            }

            @Override
            public void onPreviewStarted()
            {
                // Once a preview screen takes over, the overlay is closed and the event recipient
                // dropped through dismissCameraIfOpen.
                dismissCameraIfOpen();
            }

            @Override
            public void onPreviewRemoved(CameraView cameraView)
            {
                cueCardIntent = null;
                cameraView.setupCueCard(null);
                cameraView.closeCamera();
            }

            @Override
            public void onVideoEvent(CameraErrorEvent event)
            {
                // A camera error closes the overlay the same way a preview does.
                dismissCameraIfOpen();
            }

            @Override
            public void onImageCaptured(File file)
            {
                cueCardIntent = null;
                cameraView.setupCueCard(null);

                // The photo is wrapped as a temporary media file and sent to the preview along
                // with the current recipient.
                ImagePreviewActivity.start(MainActivity.this, MediaFile.createTemporary(file.getPath()), getMediaRecipient());
            }

            @Override
            public void onVideoRecorded(String messageId, File videoFile, File coverFile, List<File> videoPieces, List<File> coverPieces)
            {
                cueCardIntent = null;
                cameraView.setupCueCard(null);

                cameraHelper.removeFtuxView();

                // The final flag tells the preview whether this recording followed a
                // CreateGroupEvent.
                VideoPreviewActivity.start(MainActivity.this,
                        MediaFile.createTemporary(videoFile.getPath()),
                        coverFile,
                        videoPieces, coverPieces,
                        getMediaRecipient(),
                        messageId,
                        false,
                        videoRecording);
            }

            @Override
            public void onCameraStopped()
            {
                cueCardIntent = null;
                cameraView.setupCueCard(null);

                // Reverses the locks set in onRecordingStarted, so the drawer can be swiped open
                // again.
                getDrawerLayout().requestDisallowInterceptTouchEvent(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                View statusBar = getWindow().getDecorView().findViewWithTag("status_background");
                if (statusBar != null)
                {
                    statusBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCameraClosed()
            {

            }
        };
        return new CameraHelper(cameraListener);
    }

    private DrawerLayout getDrawerLayout()
    {
        return drawerLayout;
    }

    /**
     * Storing the recipient before opening the camera means every capture made in this session
     * goes to it through getMediaRecipient.
     */
    private void setMediaRecipient(final MediaRecipientSpec recipient)
    {
        this.mediaRecipient = recipient;
        openCamera();
    }

    protected void openCamera()
    {
        cameraHelper.animateCameraOpen(false);
    }

    /**
     * Always drops the event recipient; it returns true only when the camera was open or busy and
     * a close animation was started.
     */
    private boolean dismissCameraIfOpen()
    {
        if (mediaRecipient != null)
        {
            mediaRecipient = null;
        }

        if (cameraHelper.isCameraOpen() || cameraHelper.isCameraBusy())
        {
            cameraHelper.animateCameraClose();
            return true;
        }

        return false;
    }

    @Override
    protected MediaRecipientSpec getMediaRecipient()
    {
        // Falls back to the base class's recipient when no RecipientsEvent recipient is set.
        return mediaRecipient != null ? mediaRecipient : super.getMediaRecipient();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // Codes 1 and 2 both forward to the camera helper and differ only in where the denial
            // snackbar is anchored. Code 2 is also the code pickAvatarImage uses for its permission
            // request.
            case 1:
                PermissionUtils.showPermissionDeniedSnackbar(this, snackBarHolderView, permissions, grantResults);
                cameraHelper.onPermissionsResult(permissions, grantResults);
                break;
            case 2:
                PermissionUtils.showPermissionDeniedSnackbar(this, drawerLayout, permissions, grantResults);
                cameraHelper.onPermissionsResult(permissions, grantResults);
                break;
            case 5:
                // grantResults can be empty if the request was interrupted, which counts as not
                // granted; either way the home hint is shown and the hint flag is turned off, so
                // the request happens only once.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    notifyInvitesFragment();
                }

                ftuxHomeView.setVisibility(View.VISIBLE);
                PreferenceUtils.disableHomeFtux(this);
                break;
            case 281:
            {
                // The image click is forwarded only if the camera is still open when the answer
                // arrives.
                if (cameraHelper.isCameraOpen())
                {
                    cameraHelper.onImageClicked();
                }
            }
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.main_layout;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // The check runs only when the window gains focus, so the toast appears over a visible
        // window; removing the extra afterwards keeps later focus changes from showing it again.
        if(hasFocus)
        {
            boolean shouldShow = getIntent().getBooleanExtra("SHOW_INVITE_SNACKBAR", false);
            Logger.infoObject(this, "Should show sent invites snackbar: {}", shouldShow);
            if (shouldShow)
            {
                ToastModel.newBuilder().message(R.string.invites_sent).duration(0).build().show(this);

                getIntent().removeExtra("SHOW_INVITE_SNACKBAR");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        handleDeeplink(intent);
    }

    private void handleDeeplink(Intent intent)
    {
        Uri data = intent.getData();
        if(data != null)
        {
            String url = data.toString();

            String[] urlSegments = url.split("/");

            Logger.info("Deeplink received: " + url);

            if (urlSegments.length >= 4 && urlSegments[3].equals("video"))
            {
                // A video link without exactly five pieces, such as ".../video" or
                // ".../video/abc/x", is dropped before the loading overlay appears.
                if (urlSegments.length != 5)
                {
                    return;
                }

                String messageId = urlSegments[4];

                showLoadingOverlay();

                ThreadPager threadPager = new ThreadPager(this);

                // The subscription is kept in subscriptions, so onPause ends it if no message has
                // arrived yet.
                subscriptions.add(threadPager.loadPage(messageId, 2, 10, false).subscribe(new LoggingSubscriber(this)
                {
                    @Override
                    public void onNext(Object o)
                    {
                        handleMessage((Message) o);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        // On a load error the overlay is hidden and no thread is opened.
                        hideLoadingOverlay();
                    }

                    public void handleMessage(Message message)
                    {
                        super.onNext(message);

                        if (message != null)
                        {
                            // Unsubscribing at the first non-null message keeps any later emission
                            // from opening a second ThreadActivity; null messages are only logged.
                            unsubscribe();

                            Logger.info("Opening thread for deeplink {}/{}", message.getThreadId(), message.getId());

                            hideLoadingOverlay();
                            ThreadActivity.start(MainActivity.this, message.getThreadId(),message.getId(),false);
                        }
                    }
                }));
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        Logger.infoObject(this, "onBackPressed");

        // Back first closes the camera: the DoneEvent reaches the bus subscriber, which calls
        // dismissCameraIfOpen. Failing that, it returns to the first tab, and only on the first
        // tab does it leave the activity.
        if (cameraView.getVisibility() == View.VISIBLE)
        {
            EventBus.getInstance().post(new DoneEvent());
        }
        else if (viewPager.getCurrentItem() != 0)
        {
            bottomNavLayout.setActiveItem(0);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Counts above 9 are capped in the label; for example, 12 shows "9+", 3 shows "3", and 0 gives
     * visible=false.
     */
    private void updateBadgeCount(final int count)
    {
        boolean visible = count > 0;
        int horizontalPadding = DisplayUtils.dpToPx(this, 1);
        int verticalPadding = DisplayUtils.dpToPx(this, 20);

        String value = String.valueOf(count);
        if (count > 9)
        {
            value = "9+";
        }
        updatesBadge.setText(value);
        if(badgeHidden)
        {
            updatesBadge.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The badge is anchored to the first bottom-navigation item, 1dp across and 20dp
            // upward, with visibility passed through as the count check decided it.
            updatesBadge.anchorTo(visible, bottomNavLayout.getChildAt(0), horizontalPadding, -verticalPadding);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Every subscription made here is added to subscriptions and cleared in onPause, so each
        // resume starts with a fresh set and no duplicates.
        subscribeEventBus();
        subscribeWatchBadge();
        subscribeAvatarUpload();
        subscribeUserPhoto();

        cameraHelper.resume();

        // If the camera was already open, for example on return from a preview, fullscreen is
        // entered again.
        if (cameraHelper.isCameraOpen())
        {
            enterFullscreen();
        }

        EventBus.getInstance().post(new ActionDialogDismissedEvent());

        // The record FTUX flag is stored per user
        User current = PreferenceUtils.getSavedUser(this);
        // Without a saved user, "-noid" serves as the key for the per-user flag.
        String userId = "-noid";
        if(current != null)
        {
            userId = current.getId();
        }

        boolean onboardingFlag = getIntent().hasExtra(MainActivity.ONBOARDING_FLAG_KEY);
        boolean shouldShowFTUX = PreferenceUtils.shouldShowRecordFtux(this, userId);
        // With the flag present and the FTUX not yet shown, showFtux runs and the FTUX is marked
        // shown; with the flag present after that, the camera is refreshed instead; without the
        // flag, neither branch runs.
        boolean showFtux = onboardingFlag && shouldShowFTUX;

        // With the camera closed, no recording from an earlier CreateGroupEvent can still be
        // pending.
        if (!cameraHelper.isCameraOpen())
        {
            videoRecording = false;
        }

        if(onboardingFlag && !shouldShowFTUX)
        {
            cameraHelper.refreshCamera();
            cameraHelper.fabCamera.setVisibility(View.VISIBLE);
        }
        else if(showFtux)
        {
            // The FTUX is marked shown before it starts, so the next resume with the same intent
            // takes the refresh branch instead.
            PreferenceUtils.markRecordFtuxShown(this, userId);
            showFtux();
        }

    }

    /**
     * Opens the camera without animation and starts the helper's FTUX, at most once for each
     * instance.
     */
    private void showFtux()
    {
        if(!startupShown)
        {
            startupShown = true;
            cameraHelper.animateCameraOpen(false);
            cameraHelper.startFtux();
        }
    }

    /**
     * Does nothing unless the adapter's page 1 is an InvitesFragment; otherwise it loads the phone
     * contacts that the new permission allows.
     */
    private void notifyInvitesFragment()
    {
        if (pagerAdapter.getItem(1) instanceof InvitesFragment)
        {
            InvitesFragment invitesFragment = (InvitesFragment) pagerAdapter.getItem(1);
            invitesFragment.loadPhoneContacts(this);
        }
    }

    @OnClick(R.id.ftux_home_coworkers)
    void homeFtuxClicked()
    {
        // Tapping the hint overlay itself closes it, the same as its OK button below.
        ftuxHomeView.setVisibility(View.GONE);
    }

    @OnClick(R.id.ok_button)
    void okHomeFtuxClicked()
    {
        ftuxHomeView.setVisibility(View.GONE);
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // The event recipient does not outlive the visit, so a later capture goes to the base
        // class's recipient unless a new RecipientsEvent arrives.
        mediaRecipient = null;

        // This stops a pending 5-second overlay timeout from firing after pause; a cancelled Timer
        // cannot be scheduled again, so showCreatingAccountOverlay creates a new one.
        timer.cancel();

        // Ends every stream added in onResume (and any added in onCreate) so the next resume can
        // add them again without duplicates.
        subscriptions.clear();

        cameraHelper.pause();
    }

    /**
     * Maps each bucket table emission to an unwatched count, then updates the badge on the main
     * thread, which updateBadgeCount needs because it changes views.
     */
    private void subscribeWatchBadge()
    {
        subscriptions.add(BucketTable.getInstance(this).observeBuckets().map(
                new Func1<List<Bucket>, Integer>()
                {
                    @Override
                    public Integer call(final List<Bucket> buckets)
                    {
                        // Counts distinct bucket ids that have an unwatched message, so buckets
                        // sharing an id add one to the badge.
                        Set<String> uuids = new HashSet<>();

                        for (Bucket bucket : buckets)
                        {
                            // For example, buckets A (unwatched "m1"), A again (unwatched "m2")
                            // and B (unwatched "") give {A}, so the badge shows 1.
                            if (!bucket.getOldestUnwatchedId().equals(""))
                            {
                                uuids.add(bucket.getId());
                            }
                        }

                        return uuids.size();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber(this, "Select for watch badge count")
                {
                    @Override
                    public void onNext(Object o)
                    {
                        handleCount((Integer) o);
                    }

                    public void handleCount(final Integer count)
                    {
                        super.onNext(count);
                        updateBadgeCount(count);
                    }
                }));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Each case checks its own result code; request code 2 is the avatar chooser, while
        // request code 203 is the crop screen whose result is read through
        // CropImage.getActivityResult.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Result of the chooser from pickAvatarImage. Camera apps write to tempImageFile
            // through EXTRA_OUTPUT and may return no data URI, so a missing URI with a temp file
            // means a camera capture.
            case 2:
                if (Activity.RESULT_OK == resultCode)
                {
                    // Camera apps that wrote to EXTRA_OUTPUT may return a null intent, so a null
                    // data counts as no URI.
                    final Uri selectedImage = data != null ? data.getData() : null;

                    if (selectedImage == null && tempImageFile != null)
                    {
                        avatarUploader.setFile(tempImageFile);
                        avatarUploader.startCrop(this);
                    }
                    else if (selectedImage != null)
                    {
                        avatarUploader.startCrop(this, selectedImage);
                    }
                    else
                    {
                        // Neither a picked URI nor a temp file exists, so the error is shown and
                        // reported to the crash reporter.
                        ToastModel.newBuilder().message("Error uploading file").build().show(this);
                        CrashReporter.logException(new RuntimeException("File was null when uploading in MainActivity"));
                    }
                }
                break;
            case 203:
                if (Activity.RESULT_OK == resultCode)
                {
                    // The drawer's loading state lasts until subscribeAvatarUpload gets a URL or
                    // an error and hides it.
                    navigationDrawerContainer.showLoading();

                    Uri resultUri = CropImage.getActivityResult(data).getUri();

                    // Glide decodes the cropped image off the main thread and delivers the bitmap
                    // to the target, which then starts the upload.
                    Glide.with(this)
                            .asBitmap()
                            .load(resultUri)
                            .into(new SimpleTarget<Bitmap>()
                            {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                                {
                                    avatarUploader.setFile(tempImageFile);
                                    // The uploader recycles the bitmap it is given, and Glide keeps its own.
                                    avatarUploader.uploadBitmap(resource.copy(resource.getConfig(), false), null);
                                }
                            });
                }
                break;
            case 101:
                // The cue-card screen answers with result code 100 and a "text" extra; the text
                // goes onto the camera, and the whole intent is kept for the next cue-card
                // request.
                if (100 == resultCode)
                {
                    cameraView.setupCueCard(data.getStringExtra("text"));
                    cueCardIntent = data;
                }
                break;
            case 420:
                if (Activity.RESULT_OK == resultCode)
                {
                    Logger.info("Received slack token!");
                    // The temporary token is handed on for exchange; on any other result the
                    // loading overlay is hidden, since no token will follow.
                    SlackAuthManager.getInstance().requestToken(this, data.getStringExtra("slack_temp_token"));
                }
                else
                {
                    hideLoadingOverlay();
                }

                break;
            case THREAD_REQUEST_CODE:
            {
                if(Activity.RESULT_OK == resultCode)
                {
                    // The result's GROUP_ID picks which thread to open.
                    ThreadActivity.start(this,data.getStringExtra("GROUP_ID"));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Listens for avatar upload results and delivers them on the main thread; a stream error and a
     * null or empty URL both end in showUploadError.
     */
    private void subscribeAvatarUpload()
    {
        subscriptions.add(avatarUploader.observeResults()
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .subscribeOn(Schedulers.computation())
                                 .subscribe(new Subscriber<String>()
                                 {
                                     @Override
                                     public void onCompleted()
                                     {

                                     }

                                     @Override
                                     public void onError(Throwable e)
                                     {
                                         showUploadError();
                                     }

                                     @Override
                                     public void onNext(final String url)
                                     {
                                         handleToken(url);
                                     }

                                     public void handleToken(final String url)
                                     {
                                         if (!StringUtils.isNullOrEmpty(url))
                                         {
                                             navigationDrawerContainer.setUserPhotoUrl(url);
                                             navigationDrawerContainer.hideLoading();

                                             // Other bus listeners learn the new avatar URL
                                             // through the ReloadEvent; this activity's own bus
                                             // subscriber has no branch for it.
                                             EventBus.getInstance().post(new ReloadEvent(url));
                                         }
                                         else
                                         {
                                             showUploadError();
                                         }
                                     }
                                 }));
    }

    /**
     * Mirrors the current user's large picture into the drawer; errors are ignored, and a null
     * user or empty URL leaves the drawer as it is, including its loading state.
     */
    private void subscribeUserPhoto()
    {
        subscriptions.add(RemoteRepository.subscribeCurrentUser(this, new Subscriber<User>()
        {
            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onError(Throwable e)
            {

            }

            @Override
            public void onNext(User user)
            {
                handleUser(user);
            }

            public void handleUser(final User user)
            {
                String url = null;
                if (user != null)
                {
                    url = user.getLarge_pictureUrl();
                }

                if (!StringUtils.isNullOrEmpty(url))
                {
                    navigationDrawerContainer.setUserPhotoUrl(url);
                    navigationDrawerContainer.hideLoading();

                    EventBus.getInstance().post(new ReloadEvent(url));
                }
            }
        }));
    }

    /**
     * Shows the long snackbar on the drawer and ends its loading state, since no new photo will
     * arrive.
     */
    private void showUploadError()
    {
        ViewAnimations.showLongSnackbar(navigationDrawerContainer, ERROR_UPLOAD_MESSAGE);
        navigationDrawerContainer.hideLoading();
    }

    /**
     * Every bus event passes through one chain of instanceof checks on the main thread; only the
     * first matching type runs, and types with no branch are only logged.
     */
    private void subscribeEventBus()
    {
        subscriptions.add(EventBus.getInstance().getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSubscriber(this, "EventBus") {
            @Override
            public void onNext(Object o) {
                handleEvent((BaseEvent) o);
            }

            public void handleEvent(final BaseEvent baseEvent)
            {
                super.onNext(baseEvent);

                if (baseEvent instanceof RecordingStoppedEvent)
                {
                    videoRecording = false;
                }
                else if (baseEvent instanceof CueCardRequestEvent)
                {
                    // A cue card entered earlier reopens with its text; otherwise the screen
                    // starts empty.
                    if (cueCardIntent != null)
                    {
                        VideoCueCardActivity.start(MainActivity.this, cueCardIntent);
                    }
                    else
                    {
                        VideoCueCardActivity.start(MainActivity.this);
                    }
                }
                else if (baseEvent instanceof CreateGroupEvent)
                {
                    videoRecording = true;
                }
                else if (baseEvent instanceof EmployeeEvent)
                {
                    Employee employee = ((EmployeeEvent) baseEvent).employee;
                    new EmployeeProfileDialog(MainActivity.this, employee).show();
                }
                else if (baseEvent instanceof MainPageEvent)
                {
                    //handle ftux condition when user is on people tab
                    if (viewPager.getCurrentItem() == 1)
                    {
                        ftuxInvitePeopleView.setVisibility(View.VISIBLE);
                        PreferenceUtils.markPeopleFtuxShown(MainActivity.this);
                    }
                }
                else if (baseEvent instanceof LoginEvent)
                {
                    // Signing in resets the pager to the first page without animation.
                    viewPager.setCurrentItem(0, false);
                }
                else if (baseEvent instanceof ClearEvent)
                {
                    // A ClearEvent also returns to the first page, the same as a sign-in.
                    viewPager.setCurrentItem(0, false);
                }
                else if (baseEvent instanceof SearchRequestEvent)
                {
                    SearchActivity.start(MainActivity.this);
                }
                else if(baseEvent instanceof SearchEntry)
                {
                    KeyboardUtils.hideKeyboard(MainActivity.this);
                }
                else if (baseEvent instanceof CameraRestartEvent)
                {
                    openCamera();
                }
                else if (baseEvent instanceof RecipientsEvent)
                {
                    // Stores the recipient and opens the camera, so the next capture goes to it.
                    setMediaRecipient(((RecipientsEvent) baseEvent).recipient);
                }
                else if (baseEvent instanceof DoneEvent)
                {
                    // The same path as the Back key when the camera is visible.
                    dismissCameraIfOpen();
                }
                else if (baseEvent instanceof ItemSelectedEvent)
                {
                    // A picture picked from the camera's library gets a voice-over
                    AudioPictureActivity.start(MainActivity.this, ((ItemSelectedEvent) baseEvent).getItem().getMedia(), getMediaRecipient());
                }
                else if (baseEvent instanceof ProfileClickEvent)
                {
                    getDrawerLayout().openDrawer(Gravity.START, true);
                }
                else if (baseEvent instanceof PageSelectedEvent)
                {
                    final PageSelectedEvent event = (PageSelectedEvent) baseEvent;
                    int position = event.position;
                    // The page switches without animation; an invites page is also told to
                    // refresh.
                    viewPager.setCurrentItem(position, false);
                    if(pagerAdapter.getItem(position) instanceof InvitesFragment)
                    {
                        ((InvitesFragment)pagerAdapter.getItem(position)).postRefreshEvent();
                    }
                }
                else if (baseEvent instanceof ActiveEvent)
                {
                    // Only a transition to active reloads the drawer's user; inactive events are
                    // ignored.
                    if (((ActiveEvent) baseEvent).active)
                    {
                        navigationDrawerContainer.loadUser();
                    }
                }
                else if (baseEvent instanceof ChangeAvatarEvent)
                {
                    // Starts the avatar flow, which first asks for permissions if they are
                    // missing.
                    pickAvatarImage();
                }
            }
        }));
    }

    @OnClick(R.id.ok_invites_ftux)
    void ftuxInvitePeopleOkPressed()
    {
        ftuxInvitePeopleView.setVisibility(View.GONE);
    }

    /**
     * If permissions are missing, only the request is made, under code 2; the chooser is not
     * opened until the avatar action is triggered again.
     */
    protected void pickAvatarImage()
    {
        if (!PermissionUtils.hasPermissions(this, AppConstants.REQUIRED_PERMISSIONS))
        {
            ActivityCompat.requestPermissions(this, AppConstants.REQUIRED_PERMISSIONS, 2);
        }
        else
        {
            // The file is recreated on each call, and both result code 2 and the crop result read
            // it.
            tempImageFile = new File(getExternalCacheDir() + TEMP_FILE_PATH);
            final Uri outputFileUri = Uri.fromFile(tempImageFile);

            final List<Intent> cameraIntents = new ArrayList<>();
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = getPackageManager();
            // One capture intent is built for each installed camera app, each pinned to its
            // component and told to write to tempImageFile through EXTRA_OUTPUT.
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (final ResolveInfo res : listCam)
            {
                final String packageName = res.activityInfo.packageName;

                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                intent.setPackage(packageName);

                cameraIntents.add(intent);
            }

            final Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_PICK);

            final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.settings_select_picture_method));
            // The gallery pick is the chooser's main intent, and the camera apps appear as extra
            // choices alongside it.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

            // Both picking and capturing return to onActivityResult under code 2.
            startActivityForResult(chooserIntent, 2);
        }
    }

    @Override
    protected boolean shouldAnimateTransition() { return false; }

    /**
     * Runs only while the connector overlay preference is set. The overlay is hidden by whichever
     * comes first: the 5-second timeout, the first non-empty bucket list, or a directory with
     * employees. Each of these goes through hideCreatingAccountOverlay.
     */
    private void showCreatingAccountOverlay()
    {
        if(PreferenceUtils.isConnectorOverlay(this))
        {
            creatingAccountOverlay.setVisibility(View.VISIBLE);
            // A fresh Timer is needed because the field's Timer may already be cancelled, and a
            // cancelled Timer rejects new tasks.
            timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The overlay timing out is logged and reported as an exception before the
                    // overlay is hidden anyway.
                    Logger.formatMessage(MainActivity.this, "Creating account overlay did not disappear in 5 seconds");
                    CrashReporter.logException(new RuntimeException("Creating account overlay did not disappear in 5 seconds"));

                    hideCreatingAccountOverlay();
                }
            }, 5000);

            // This subscription sits in subscriptions, so it also ends at the first onPause if no
            // buckets have arrived by then.
            subscriptions.add(BucketTable.getInstance(this).observeBuckets()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new LoggingSubscriber(this)
            {
                @Override
                public void onNext(Object o)
                {
                    handleBuckets((List<Bucket>) o);
                }

                public void handleBuckets(final List<Bucket> buckets)
                {
                    super.onNext(buckets);
                    if (!buckets.isEmpty())
                    {
                        // Unsubscribing after the first non-empty list stops later bucket updates
                        // from hiding the overlay again.
                        unsubscribe();
                        hideCreatingAccountOverlay();
                    }
                }
            }));

            // Directory data comes through SimpleCache with the remote load as source; an employee
            // list that is not empty hides the overlay.
            SimpleCache.createCachingObservable(SimpleCache.getBaseDir(this), Directory.class, RemoteRepository.loadDirectory(getApplicationContext()), false)
                    .subscribe(new LoggingSubscriber(this, "Directory for FTUX overlay")
            {
                @Override
                public void onNext(Object o)
                {
                    handleDirectory((Directory) o);
                }

                public void handleDirectory(final Directory directory)
                {
                    super.onNext(directory);
                    if (!directory.getEmployeeList().isEmpty())
                    {
                        hideCreatingAccountOverlay();
                    }

                }
            });
        }

    }

    /**
     * Called from the timer thread as well as from subscribers. Clearing the preference stops
     * later starts from showing the overlay again. runOnUiThread moves the view change to the main
     * thread, and cancelling the timer stops a pending timeout once another source has hidden the
     * overlay.
     */
    private void hideCreatingAccountOverlay()
    {
        PreferenceUtils.setConnectorOverlay(this, false);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                creatingAccountOverlay.setVisibility(View.GONE);
            }
        });

        timer.cancel();
    }
}
