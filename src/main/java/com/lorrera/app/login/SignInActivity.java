/*
 * Runs the sign-in and sign-up flow. Email, password, create-password and intro screens take turns
 * in one fragment container, driven by events from the shared EventBus. An email is first looked
 * up for its auth connection: a password connection leads to password login, any other connection
 * to a browser login, and an HTTP 404 to the create-password screen. Credentials from every route
 * are saved to preferences, then the current user is fetched, and a 404 there creates the server
 * account. The email field is state shared by nearly every step, and subscriptions must be created
 * in onDataReady before onResume or attemptSignIn run; onPause clears them.
 */
package com.lorrera.app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.auth0.android.jwt.JWT;
import com.lorrera.app.BaseActivity;
import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.analytics.AppEntryEvent;
import com.lorrera.app.analytics.MixpanelManager;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.AuthClient;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.EmailTapEvent;
import com.lorrera.app.events.LoginErrorEvent;
import com.lorrera.app.events.PasswordSubmitEvent;
import com.lorrera.app.events.SignInEmailEvent;
import com.lorrera.app.events.SignUpRequest;
import com.lorrera.app.login.auth.AuthResultEvent;
import com.lorrera.app.login.auth.LogoutEvent;
import com.lorrera.app.login.auth.PasswordResetEvent;
import com.lorrera.app.login.auth.SignupEvent;
import com.lorrera.app.models.AuthConnection;
import com.lorrera.app.models.User;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.EmailUtils;
import com.lorrera.app.utils.NetworkUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SignInActivity extends BaseActivity {

    public static final int MAX_RETRY_DELAY_MS = 500;
    public static final int MAX_LINES = 999;
    private static final String EMAIL_FRAGMENT_TAG = "fragment_email";
    private static final String PASSWORD_FRAGMENT_TAG = "fragment_password";
    private static final String CREATE_PASSWORD_FRAGMENT_TAG = "fragment_create_password";
    /**
     * Deep links that start with this prefix and also contain CONTACT_SYNC_STATE are handed to the
     * web-auth provider and close this activity at once, without any user lookup.
     */
    private static final String CALLBACK_URL_PREFIX = "sampleapp://tenant.example/android/com.lorrera.app/";
    private static final String VIDEO_FRAGMENT_TAG = "fragment_video";
    private static final String CONTACT_SYNC_STATE = "state=contact-sync";
    /**
     * Root view used as the anchor for snackbars, as the window token source for hiding the
     * keyboard, and for the delayed fullscreen reset in showEmailFragment.
     */
    @BindView(R.id.sign_in_root_view) RelativeLayout rootView;
    /**
     * The content container and spinner are toggled together by showContent, showSpinner and
     * hideContentAndSpinner.
     */
    @BindView(R.id.sign_in_content_container) LinearLayout contentContainer;
    @BindView(R.id.sign_in_spinner) ProgressBar signInSpinner;
    /**
     * Set by every show...Fragment method to the fragment it chose; onBackPressed and
     * handleSignUpError branch on its runtime type, so it must be reassigned whenever the
     * container changes.
     */
    private Fragment currentFragment;
    private CompositeSubscription subscriptions;
    /**
     * Email the flow acts on. It is written by attemptSignIn, EmailTapEvent and verify links, and
     * read by signUp, password login, password reset, account creation and the email and
     * create-password screens. It is saved and restored across recreation.
     */
    private String email;
    /**
     * Becomes true once a deep link has been passed to the web-auth provider; from then on
     * onResume skips showContent, so the form stays hidden until an AuthResultEvent or SignupEvent
     * arrives on the bus.
     */
    private boolean handledCallback;
    private InputMethodManager inputMethodManager;

    /**
     * Copies the given extras onto the launch intent and starts this screen from the calling
     * activity.
     */
    public static void start(@NonNull Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    @Override protected int getLayoutResource() {
        return R.layout.sign_in_layout;
    }

    /**
     * Picks the first screen. A deep link is routed here ahead of the launch-state check. Without
     * a link, a fresh start reads the launch state, and a recreated activity keeps the fragment
     * the manager restored.
     */
    @Override protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (bundle != null) {
            // After recreation the fragment manager has already restored the fragment.
            // currentFragment is re-read so onBackPressed can tell which screen is showing, and the
            // email the screens act on is restored.
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.sign_in_fragment_container);
            email = bundle.getString("email");
        }
        // When the activity is started by a link, no first screen is chosen here. A verify link
        // leads to the email screen through handleVerifyEmail, and any other link waits for the
        // auth callback.
        if (intent.getData() != null) {
            Logger.info("Got data: " + intent.getData());

            Uri data = intent.getData();
            if (data.toString().startsWith(CALLBACK_URL_PREFIX) && data.toString().contains(CONTACT_SYNC_STATE)) {
                //don't fetch user
                com.auth0.android.provider.WebAuthProvider.resume(intent);
                //this just returns to previous activity
                finish();
            } else {
                String[] split = data.toString().split("/");
                if (split.length > 4 && split[3].equals("verify")) {
                    Logger.info("Email received: " + Uri.decode(split[4]));
                    handleVerifyEmail(Uri.decode(split[4]));
                } else {
                    // Any other link is treated as a web-login callback. The provider reports its
                    // result through AuthCallback, which posts to the bus, and handledCallback
                    // keeps the form hidden in the meantime.
                    if (com.auth0.android.provider.WebAuthProvider.resume(intent)) {
                        handledCallback = true;
                    }
                }
            }
        } else if (bundle == null) {
            // A missing launch_state value counts as FRESH_INSTALL, so a first run shows the intro
            // screen and any other stored value shows the email screen.
            SharedPreferences launchState =
                    BootstrapActivity.getLaunchStatePrefs(this);
            String launchStateValue = launchState.getString("launch_state", "FRESH_INSTALL");
            if (launchStateValue.equals("FRESH_INSTALL")) {
                showVideoFragment();
            } else {
                showEmailFragment();
            }
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so the email survives recreation.
        outState.putString("email", email);
    }

    /**
     * Creates the container that onResume, attemptSignIn, signUp, loginWithPassword,
     * fetchUserProfile and createAccount add to; any of them running before this would hit a null
     * field.
     */
    @Override protected void onDataReady() {
        subscriptions = new CompositeSubscription();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * At TRIM_MEMORY_COMPLETE a VideoStopEvent is posted on the bus so whatever listens for it can
     * stop playback.
     */
    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_COMPLETE) {
            EventBus.getInstance().post(new VideoStopEvent());
        }
    }

    @Override protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        onContentBound();
        // After a web-login callback the form stays hidden; otherwise the form is shown and the
        // spinner hidden on every resume.
        if (!handledCallback) showContent();
        // subscriptions is created in onDataReady and must exist before this line runs. Events
        // are delivered on the main thread because every branch touches views or fragments.
        subscriptions.add(EventBus.getInstance().getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber<BaseEvent>(this, "EventBus") {
                    // Dispatches on the event's runtime type, and each type maps to exactly one
                    // action. Event types not listed here get nothing beyond super.onNext.
                    @Override public void onNext(BaseEvent event) {
                        super.onNext(event);
                        if (event instanceof SignInEmailEvent) {
                            attemptSignIn(((SignInEmailEvent) event).getEmail());
                        } else if (event instanceof PasswordSubmitEvent) {
                            loginWithPassword(((PasswordSubmitEvent) event).getPassword());
                        } else if (event instanceof SignUpRequest) {
                            SignUpRequest signUpRequest = (SignUpRequest) event;
                            signUp(signUpRequest.getPassword(), signUpRequest.getFirstName(),
                                    signUpRequest.getLastName());
                        } else if (event instanceof EmailTapEvent) {
                            // The tapped email replaces the stored one before the password screen
                            // is shown, so the later login uses it.
                            SignInActivity.this.email = ((EmailTapEvent) event).getEmail();
                            showPasswordFragment();
                        } else if (event instanceof LogoutEvent) {
                            showEmailFragment();
                        } else if (event instanceof PasswordResetEvent) {
                            showVideoFragment();
                        } else if (event instanceof AuthResultEvent) {
                            // AuthResultEvent comes from AuthCallback.onSuccess after a web login.
                            // Both the form and the spinner are hidden while handleCredentials
                            // saves tokens and fetches the profile.
                            hideContentAndSpinner();
                            handleCredentials(((AuthResultEvent) event).getResult());
                        } else if (event instanceof SignupEvent) {
                            // SignupEvent is posted by both AuthCallback failure methods, so a
                            // failed or cancelled web login brings the form back.
                            showContent();
                        }
                    }
                }));
    }

    @Override protected void onPause() {
        super.onPause();
        // clear() unsubscribes everything yet keeps the container usable, so the next onResume can
        // add the bus subscription again. It also cancels lookups, logins and sign-ups still in
        // flight.
        subscriptions.clear();
    }

    /**
     * Stores the email and shows the spinner, then either reports no network and restores the
     * form, or looks up the email's auth connection. A password connection opens the password
     * screen; any other connection starts a web login, with an optional work-email confirmation
     * first. An HTTP 404 opens the create-password screen, behind the same confirmation; every
     * other failure shows an error dialog.
     */
    public void attemptSignIn(final String email) {
        this.email = email;
        showSpinner();
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            Snackbar.make(rootView, R.string.login_no_internet_connection,
                    Snackbar.LENGTH_LONG).show();
            showContent();
        } else {
            // The keyboard is hidden only when the manager and a window token both exist, so a
            // call before the view is attached skips this step.
            if (inputMethodManager != null && rootView != null && rootView.getWindowToken
                    () != null) {
                //hide keyboard
                inputMethodManager.hideSoftInputFromWindow(
                        rootView.getWindowToken(), 0);
            }

            signInSpinner.setVisibility(View.VISIBLE);

            // With a null or empty email no request is made, and the spinner shown above stays on
            // screen.
            if (!StringUtils.isNullOrEmpty(email)) {
                //looks up the auth connection for this email
                subscriptions.add(fetchAuthConnection(this, this.email, new Subscriber<AuthConnection>() {
                    @Override public void onNext(final AuthConnection connection) {
                        String connectionName = connection.getConnectionName();
                        String passwordRequiredConnection = getString
                                (R.string.sign_in_password_required_connection);

                        // The connection name is compared with a string resource; only an exact
                        // match counts as an existing password account.
                        if ((connectionName.equals(passwordRequiredConnection))) {
                            //existing password account, ask for the password
                            showPasswordFragment();
                            showContent();
                        } else {
                            showContent();
                            // The positive button continues with the typed email. The negative
                            // button has no listener, so it only dismisses the dialog and leaves
                            // the email screen open for editing.
                            if (EmailUtils.shouldPromptForWorkEmail(email)) {
                                android.support.v7.app.AlertDialog confirmEmailDialog = new android
                                        .support.v7.app.AlertDialog.Builder(SignInActivity.this)
                                        .setTitle(R.string.sign_up_work_email_dialog_title)
                                        .setMessage(R.string.sign_up_work_email_dialog_subtext)
                                        .setNegativeButton("CHANGE EMAIL", null)
                                        .setPositiveButton("NO, USE THIS", new DialogInterface
                                                .OnClickListener() {
                                            @Override public void onClick(DialogInterface dialog,
                                                    int which) {
                                                startWebLogin(connection, email);
                                            }
                                        }).show();
                                //Initializing confirmation dialog fields
                                Button changeEmail = confirmEmailDialog.getButton(DialogInterface
                                        .BUTTON_POSITIVE);
                                // getButton returns the buttons only after show() has built the
                                // dialog, so the buttons are styled after it is shown.
                                changeEmail.setAllCaps(true);
                                changeEmail.setTextColor(android.support.v4.content.ContextCompat.getColor(SignInActivity
                                        .this, R.color.gray_medium_light));
                                Button noContinueChange = confirmEmailDialog.getButton(DialogInterface
                                        .BUTTON_NEGATIVE);
                                noContinueChange.setAllCaps(true);
                                noContinueChange.setTextColor(android.support.v4.content.ContextCompat.getColor
                                        (SignInActivity.this, R.color.helpful_blue_semi_bright));
                            } else {
                                startWebLogin(connection, email);
                            }
                        }
                    }

                    @Override public void onCompleted() {
                    }

                    // Title and message start as null, so the dialog falls back to its default
                    // strings when the error is not an HttpException or the body has no usable
                    // fields.
                    @Override public void onError(Throwable e) {
                        SignInActivity.ErrorMessage errorMessage = new SignInActivity
                                .ErrorMessage(null, null);

                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            errorMessage = SignInActivity.ErrorMessage.fromHttpException
                                    (httpException);
                            // A 404 means no account exists for this email. The flow moves on to
                            // create a password, and the return skips the error dialog below.
                            if (httpException.code() == 404) {
                                showContent();
                                if (EmailUtils.shouldPromptForWorkEmail(email)) {
                                    android.support.v7.app.AlertDialog confirmEmailDialog = new android
                                            .support.v7.app.AlertDialog.Builder(SignInActivity.this)
                                            .setTitle(R.string.sign_up_work_email_dialog_title)
                                            .setMessage(R.string.sign_up_work_email_dialog_subtext)
                                            .setNegativeButton("CHANGE EMAIL", null)
                                            .setPositiveButton("NO, USE THIS", new DialogInterface
                                                    .OnClickListener() {
                                                @Override public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    showCreatePasswordFragment();
                                                }
                                            }).show();
                                    //Initializing confirmation dialog fields
                                    Button changeEmail = confirmEmailDialog.getButton(DialogInterface
                                            .BUTTON_POSITIVE);
                                    changeEmail.setAllCaps(true);
                                    changeEmail.setTextColor(android.support.v4.content.ContextCompat.getColor(SignInActivity
                                            .this, R.color.gray_medium_light));
                                    Button noContinueChange = confirmEmailDialog.getButton(DialogInterface
                                            .BUTTON_NEGATIVE);
                                    noContinueChange.setAllCaps(true);
                                    noContinueChange.setTextColor(android.support.v4.content.ContextCompat.getColor
                                            (SignInActivity.this, R.color
                                                    .helpful_blue_semi_bright));
                                } else {
                                    showCreatePasswordFragment();
                                }
                                return;
                            }
                        }
                        Logger.error("Unexpected failure checking for user's auth method", e);
                        showErrorDialog(errorMessage.title, errorMessage.message);
                        showContent();
                    }
                }));
            }
        }
    }

    /**
     * Form visible, spinner hidden: the state every failure path and cancellation returns to.
     */
    private void showContent() {
        contentContainer.setVisibility(View.VISIBLE);
        signInSpinner.setVisibility(View.GONE);
    }

    /**
     * Both hidden, used while credentials are being processed and the next activity is starting.
     */
    private void hideContentAndSpinner() {
        contentContainer.setVisibility(View.GONE);
        signInSpinner.setVisibility(View.GONE);
    }

    /**
     * Form hidden, spinner visible, used while a network call is running.
     */
    private void showSpinner() {
        contentContainer.setVisibility(View.GONE);
        signInSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Routes a link delivered to a running instance the same way onCreate does, after showing the
     * spinner. A verify link returns early, and a callback the provider accepts returns early too.
     * Anything else, including an intent with no data, reaches super.onNewIntent with the spinner
     * still showing.
     */
    @Override protected void onNewIntent(Intent intent) {
        showSpinner();
        Uri data = intent.getData();
        if (data != null) {
            if (data.toString().startsWith(CALLBACK_URL_PREFIX) && data.toString().contains(CONTACT_SYNC_STATE)) {
                //don't fetch user
                com.auth0.android.provider.WebAuthProvider.resume(intent);
                //this just returns to previous activity
                finish();
            } else {
                Logger.info("Received intent " + data.toString());
                String[] split = data.toString().split("/");
                if (split.length > 4 && split[3].equals("verify")) {
                    Logger.info("Email received: " + Uri.decode(split[4]));
                    handleVerifyEmail(Uri.decode(split[4]));
                    return;
                } else {
                    // Set before resume is called, so handledCallback becomes true here even when
                    // the provider rejects the intent.
                    handledCallback = true;
                    if (com.auth0.android.provider.WebAuthProvider.resume(intent)) return;
                }
            }
        }

        super.onNewIntent(intent);
    }

    /**
     * A saved id token takes precedence over the link. Its email claim replaces the stored email,
     * and when that claim is absent the stored email keeps its previous value instead of taking
     * the link's. Without a non-blank token the link's email is stored. Both branches end on the
     * email screen.
     */
    private void handleVerifyEmail(String email) {
        String idToken = PreferenceUtils.getIdToken(this);
        if (email != null && !StringUtils.isNullOrBlank(idToken)) {
            Logger.info("Handle intent with token saved...");
            JWT jwt = new JWT(idToken);
            com.auth0.android.jwt.Claim emailClaim = jwt.getClaim("email");
            if (emailClaim != null) {
                this.email = emailClaim.asString();
            }
            showEmailFragment();
        } else {
            //no saved token: use the email from the link
            Logger.info("Token does not exist {}", email);
            this.email = email;
            showEmailFragment();
        }
    }

    /**
     * This enters fullscreen and shows the fragment under VIDEO_FRAGMENT_TAG. Leaving fullscreen
     * happens in showEmailFragment.
     */
    private void showVideoFragment() {
        // Enters fullscreen for the intro screen; showEmailFragment clears these flags again after
        // a delay.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // An existing fragment under the tag is reused so repeated calls do not stack instances.
        // The replace runs only when that fragment is not visible, which makes a second call while
        // it is showing a no-op apart from the window flags.
        currentFragment = getSupportFragmentManager().findFragmentByTag(VIDEO_FRAGMENT_TAG);
        if (currentFragment == null) currentFragment = SignInEmailFragment.newInstance();
        if (!currentFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.sign_in_fragment_container,
                    currentFragment, VIDEO_FRAGMENT_TAG).commit();
        }
    }

    private void showPasswordFragment() {
        currentFragment = getSupportFragmentManager().findFragmentByTag(PASSWORD_FRAGMENT_TAG);
        // Same reuse-by-tag and visibility check as the other show methods; the password screen
        // receives no arguments from here.
        if (currentFragment == null) currentFragment = SignInPasswordFragment.newInstance();
        if (!currentFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.sign_in_fragment_container,
                    currentFragment, PASSWORD_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Requests a reset for the stored email behind the loading overlay. Both outcomes post back
     * with runOnUiThread before hiding the overlay and showing a short toast, since the callback
     * thread is not assumed to be the main one.
     */
    public void sendPasswordReset() {
        showLoadingOverlay();
        AuthClient.requestPasswordReset(email).start(new com.auth0.android.callback.BaseCallback<Void, com.auth0
                .android.authentication.AuthenticationException>() {
            @Override public void onSuccess(Void aVoid) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingOverlay();
                        ToastModel toast = ToastModel.newBuilder().setMessage("Password " +
                                "reset email sent!").setDuration(Toast.LENGTH_SHORT).build();
                        toast.show(SignInActivity.this);
                    }
                });
            }

            @Override public void onFailure(com.auth0.android.authentication.AuthenticationException error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingOverlay();
                        ToastModel toast = ToastModel.newBuilder().setMessage("Error sending " +
                                "password reset email. Please try again later").setDuration(Toast
                                .LENGTH_SHORT).build();
                        toast.show(SignInActivity.this);
                    }
                });
            }
        });
    }

    private void showGenericErrorDialog() {
        // Null title and message make showErrorDialog use its default title and generic message.
        showErrorDialog(null, null);
    }

    /**
     * Shows a dialog from a custom layout and fills it after show(), because its views exist only
     * once the dialog has inflated the layout. A blank or null title or message falls back to a
     * default string; for example (null, "Try later") shows the oops title above "Try later".
     * Views missing from the layout are skipped, and a missing button is logged.
     */
    private void showErrorDialog(String title, String message) {
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app
                .AlertDialog.Builder(this)
                .setView(R.layout.dialog_layout)
                .show();

        TextView errorTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView errorMessage = (TextView) dialog.findViewById(R.id.dialog_message);
        View errorOK = dialog.findViewById(R.id.dialog_button);

        if (errorTitle != null) {
            if (StringUtils.isNullOrBlank(title)) {
                errorTitle.setText(R.string.oops);
            } else {
                errorTitle.setText(title);
            }
        }

        if (errorMessage != null) {
            if (StringUtils.isNullOrBlank(message)) {
                errorMessage.setText(R.string.generic_api_error_message);
            } else {
                errorMessage.setText(message);
            }
        }

        if (errorOK != null) {
            errorOK.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            Logger.formatMessage(this, "Dialog button does not have required views!");
        }
    }

    /**
     * Email arguments are attached only when the stored email is non-empty and only when the
     * fragment is about to be replaced in. An email screen that is already visible is therefore
     * left as it is, whatever email is now stored.
     */
    public void showEmailFragment() {
        // This undoes the fullscreen flags set in showVideoFragment, half a second after the
        // switch. The email fragment is replaced in right away.
        rootView.postDelayed(new Runnable() {
            @Override public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams
                        .FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams
                        .FLAG_FORCE_NOT_FULLSCREEN);
            }
        }, 500);
        Logger.info("switchToEmailFragment with email: {}", email);
        currentFragment = getSupportFragmentManager().findFragmentByTag(EMAIL_FRAGMENT_TAG);
        if (currentFragment == null) currentFragment = SignInEmailFragment.newInstance();
        // Arguments go onto a reused instance as well as a new one, so the screen reads the latest
        // stored email when it is shown again.
        if (!currentFragment.isVisible()) {
            if (StringUtils.isNotEmpty(email)) {
                Bundle emailBundle = new Bundle();
                emailBundle.putString("email", email);
                currentFragment.setArguments(emailBundle);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.sign_in_fragment_container,
                    currentFragment, EMAIL_FRAGMENT_TAG).commit();
        }
    }

    /**
     * overlayShown is inherited from BaseActivity; while the overlay shows, back does nothing. The
     * password and create-password screens return to the email screen, and any other screen
     * finishes the activity. super.onBackPressed is never called.
     */
    @Override public void onBackPressed() {

        if (!overlayShown) {
            if (this.currentFragment instanceof SignInPasswordFragment) {
                showEmailFragment();
            } else if (this.currentFragment instanceof SignInCreatePasswordFragment) {
                showEmailFragment();
            } else {
                finish();
            }
        }
    }

    /**
     * Captures the stored email when called and runs the blocking sign-up on the network
     * scheduler. On success the credentials are saved and the profile fetch receives the typed
     * names, so a 404 there creates the account with them.
     */
    private void signUp(final String password, final String firstName, final String lastName) {
        showSpinner();
        subscriptions.add(
                Observable.just(email)
                        .map(new Func1<String, com.auth0.android.result.Credentials>() {
                            @Override public com.auth0.android.result.Credentials call(String email) {
                                // execute() blocks. Anything it throws inside map is routed to
                                // onError and then to handleSignUpError.
                                return AuthClient.signUp(email, password).execute();
                            }
                        })
                        .subscribeOn(RemoteRepository.networkScheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<com.auth0.android.result.Credentials>() {
                            @Override public void onNext(com.auth0.android.result.Credentials credentials) {
                                saveCredentials(credentials);
                                fetchUserProfile(firstName, lastName);
                            }

                            @Override public void onCompleted() {
                            }

                            @Override public void onError(Throwable e) {
                                handleSignUpError(e);
                            }
                        }));
    }

    private void handleSignUpError(Throwable e) {
        // Overlay and form are restored first, on every error path.
        hideLoadingOverlay();
        showContent();
        // When isPasswordNotStrongEnough() is true, the error is shown inline as the password-strength message. This
        // happens only if the create-password fragment is the current one. Every other error
        // becomes a toast and a log entry.
        if (e instanceof com.auth0.android.authentication.AuthenticationException
                && ((com.auth0.android.authentication.AuthenticationException)e).isPasswordNotStrongEnough()) {
            if (currentFragment instanceof SignInCreatePasswordFragment) {
                ((SignInCreatePasswordFragment) currentFragment).showError(getString(R.string
                        .password_strength_error));
            }
        } else {
            ToastModel toast = ToastModel.newBuilder().setMessage("Failed to sign " +
                    "you up, please try again later.").setDuration(Toast.LENGTH_SHORT)
                    .build();
            toast.show(this);
            // Authentication errors are logged once more as an object, in addition to the warning
            // below.
            if (e instanceof com.auth0.android.authentication.AuthenticationException) {
                Logger.infoObject(this, "Error: {}", (com.auth0.android
                        .authentication.AuthenticationException) e);
            }
            Logger.warn("Error occurred when signing up: {}", e.getMessage(), e);
        }
    }

    /**
     * User-facing title and message taken from an error response. Either field may be null, and
     * showErrorDialog replaces a null or blank one with its default.
     */
    private static class ErrorMessage {
        public final String title;
        public final String message;

        public static ErrorMessage fromHttpException(HttpException e) {
            String title = null;
            String message = null;

            try {
                // The body is read as UTF-8 text and parsed by Gson into a raw Map, keeping only
                // String values of the two keys. Example:
                // {"endUserVisibleTitle":"Blocked","endUserVisibleMessage":5} yields title
                // "Blocked" and a null message. A read failure is logged and both fields stay
                // null.
                String s = new String(e.response().errorBody().bytes(), com.google.common.base.Charsets.UTF_8);
                Map<String, Object> map = new com.google.gson.Gson().fromJson(new StringReader(s), Map.class);
                if (map != null) {
                    Object o = map.get("endUserVisibleTitle");
                    if (o instanceof String) {
                        title = (String) o;
                    }

                    o = map.get("endUserVisibleMessage");
                    if (o instanceof String) {
                        message = (String) o;
                    }
                }
            } catch (IOException ioe) {
                Logger.info("Error reading errorBody", ioe);
            }
            return new ErrorMessage(title, message);
        }

        private ErrorMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    /**
     * Turns web-login results into bus events instead of calling the activity; being static, it
     * holds no activity reference. Success posts AuthResultEvent, and both failure forms post
     * SignupEvent, which the subscription in onResume turns into showContent.
     */
    private static class AuthCallback implements com.auth0.android.provider.AuthCallback {

        @Override
        public void onFailure(@NonNull Dialog dialog) {
            Logger.warn("onFailure dialog");
            EventBus.getInstance().post(new SignupEvent());
        }

        @Override public void onFailure(com.auth0.android.authentication.AuthenticationException error) {
            Logger.error("Authentication failed", error);
            EventBus.getInstance().post(new SignupEvent());
        }

        @Override public void onSuccess(@NonNull com.auth0.android.result.Credentials credentials) {
            Logger.infoObject(this, "onSuccessful login");
            EventBus.getInstance().post(new AuthResultEvent(credentials));
        }
    }

    /**
     * Shows the spinner and hands the connection, email and callback to AuthClient. The result
     * comes back only through the bus events AuthCallback posts.
     */
    private void startWebLogin(AuthConnection connection, String email) {
        showSpinner();
        final AuthCallback callback = new AuthCallback();
        Logger.infoObject(this, "Start auth0 web login");
        AuthClient.signInWithConnection(connection, email, this, callback);
    }

    /**
     * Logs in with the stored email on the network scheduler. When both tokens are present, the
     * credentials go to handleCredentials; otherwise the form returns with no message. An
     * AuthenticationException adds an incorrect-password toast, and any other error only restores
     * the form.
     */
    private void loginWithPassword(String password) {
        showSpinner();
        Logger.infoObject(this, "Start auth0 username/password login");
        // subscribeOn applies to the source wherever it sits in the chain, so the blocking login
        // runs on the network scheduler while observeOn still delivers results on the main thread.
        subscriptions.add(
                authenticate(this.email, password)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(RemoteRepository.networkScheduler)

                        .subscribe(new LoggingSubscriber<com.auth0.android.result.Credentials>(this, "login") {
                            @Override public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof com.auth0.android.authentication.AuthenticationException) {
                                    ToastModel toast =
                                            ToastModel.newBuilder().setMessage("Your password is incorrect")
                                                    .build();
                                    toast.show(getApplicationContext());
                                }
                                restoreContent();
                            }

                            @Override public void onNext(com.auth0.android.result.Credentials credentials) {
                                super.onNext(credentials);
                                Logger.infoObject(SignInActivity.this, "Received Token");
                                hideContentAndSpinner();
                                if (StringUtils.isNotBlank(credentials.getRefreshToken())
                                        && StringUtils.isNotBlank(credentials.getIdToken())) {
                                    handleCredentials(credentials);
                                } else {
                                    restoreContent();
                                }
                            }

                            private void restoreContent() {
                                showContent();
                            }
                        }));

    }

    /**
     * zip of two single-item observables emits exactly once, so each subscription makes one
     * blocking login call on the subscribing thread. A thrown exception becomes onError.
     */
    @NonNull private static Observable<com.auth0.android.result.Credentials> authenticate(String email, String
            password) {
        return Observable.zip(
                Observable.just(email), Observable.just(password),
                new Func2<String, String, com.auth0.android.result.Credentials>() {
                    @Override public com.auth0.android.result.Credentials call(String email, String password) {
                        return AuthClient.login(email, password).execute();
                    }
                });
    }

    /**
     * Shows the event's message in a long snackbar on the root view. The snackbar's own text view
     * is raised to 999 lines so long messages are not cut off.
     */
    public void showLoginError(LoginErrorEvent result) {
        Logger.info("onLoginError: {}", result);
        Snackbar snackbar = Snackbar.make(rootView, result.getMessage(), Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(999);
        snackbar.show();
    }

    /**
     * The LOGIN entry event is logged on every call, even when tokens are missing. With both
     * tokens present the credentials are saved and the profile is fetched without names. Otherwise
     * the exception goes only to the crash reporter and nothing changes on screen.
     */
    private void handleCredentials(com.auth0.android.result.Credentials credentials) {
        MixpanelManager.getInstance(this).logEvent(new AppEntryEvent(AppEntryEvent.EntryType.LOGIN));
        if (StringUtils.isNotBlank(credentials.getRefreshToken()) && StringUtils
                .isNotBlank(credentials.getIdToken())) {
            saveCredentials(credentials);
            fetchUserProfileDefault();
        } else {
            com.crash.reporting.CrashReporter.logException(new RuntimeException("credentials missing refreshtoken or idtoken"));
        }
    }

    private void saveCredentials(com.auth0.android.result.Credentials credentials) {
        // Only a non-null id token is required. The refresh token is stored as given, which
        // matters on the sign-up path, since that path reaches this method without the both-tokens
        // check.
        if (credentials != null && credentials.getIdToken() != null) {
            PreferenceUtils.setRefreshToken(SignInActivity.this, credentials.getRefreshToken());
            PreferenceUtils.setIdToken(SignInActivity.this, credentials.getIdToken());
        } else {
            Logger.trace("Received null token or idToken {}",
                    credentials == null ? "null credentials" : "null idToken");
        }
    }

    private void fetchUserProfileDefault() {
        fetchUserProfile(null, null);
    }

    /**
     * A user found on the server moves on to sign-in when verified, or to the verify-email flow
     * otherwise. An HTTP 404 creates the account from the names and stored email. Any other HTTP
     * error shows a snackbar with its code, while a non-HTTP error or a null user shows one with
     * 500.
     */
    private void fetchUserProfile(@Nullable final String firstName, @Nullable final String lastName) {
        subscriptions.add(RemoteRepository.subscribeCurrentUser(this, new Subscriber<User>() {
                                  @Override public void onCompleted() {

                                  }

                                  @Override public void onError(Throwable throwable) {
                                      if (throwable instanceof HttpException) {
                                          HttpException http = (HttpException) throwable;
                                          if (http.code() == 404) {
                                              Logger.error("Get user error body", throwable);
                                              // Names are added only when non-null. For example,
                                              // signUp with first name Ann and a null last name
                                              // produces {firstname=Ann, email=<stored email>};
                                              // handleCredentials passes null for both, leaving
                                              // only email.
                                              Map<String, String> params = new HashMap<String,
                                                      String>();
                                              if (firstName != null)
                                                  params.put("firstname", firstName);
                                              if (lastName != null) params.put("lastname", lastName);
                                              params.put("email", email);
                                              createAccount(params);
                                          } else {
                                              showContent();
                                              Logger.error("Error when getting user, non 404, " +
                                                      "showing error", throwable);
                                              showLoginError(new LoginErrorEvent(getString(R
                                                      .string.login_fail), ((HttpException)
                                                      throwable).code()));
                                          }
                                      } else {
                                          showContent();
                                          showLoginError(new LoginErrorEvent(getString(R.string
                                                  .login_fail), 500));
                                          Logger.error("Failed to get user", throwable);
                                      }
                                  }

                                  @Override public void onNext(User user) {
                                      if (user != null) {
                                          Logger.debug("Got user: {}", user);
                                          if (user.isEmailVerified()) {
                                              BootstrapActivity.onExistingUserSignIn(SignInActivity.this, user);
                                          } else {
                                              BootstrapActivity.startVerifyEmailFlow(SignInActivity.this, user.getEmail());
                                          }
                                      } else {
                                          showContent();
                                          Logger.warn("Failed to get user -- user was null!");
                                          showLoginError(new LoginErrorEvent(getString(R.string
                                                  .login_fail), 500));
                                      }
                                  }
                              }
        ));
    }

    /**
     * Creates the server account and refreshes the token, then combines the two with zip. zip
     * emits only after both produce a value, passes the user through and drops the boolean. Either
     * side failing ends in an error toast. On success the NEW_USER entry is logged, the
     * verify-email flow starts with the stored email and the activity finishes.
     */
    private void createAccount(Map<String, String> params) {
        Observable<User> createUserObservable = RemoteRepository.signUp(this, params)
                .doOnError(new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        Logger.error("Failed to create user", throwable);
                    }
                })
                .subscribeOn(RemoteRepository.serialScheduler);

        // defer postpones AuthClient.refreshToken until subscription, so the call runs on the
        // subscribing scheduler instead of the calling thread. If no value arrives within 60
        // seconds the zip fails with a timeout.
        Observable<Boolean> refreshTokenObservable = Observable
                .defer(new Func0<Observable<Boolean>>() {
                    @Override public Observable<Boolean> call() {
                        return Observable.just(AuthClient.refreshToken(SignInActivity.this))
                                .subscribeOn(RemoteRepository.serialScheduler);
                    }
                })
                .timeout(60L, TimeUnit.SECONDS)
                .subscribeOn(RemoteRepository.serialScheduler);

        Func2<User, Boolean, User> combiner = new Func2<User, Boolean, User>() {
            @Override public User call(User user, Boolean b) {
                return user;
            }
        };

        // Exactly one subscriber is attached, so cache only matters if the observable were
        // subscribed again.
        subscriptions.add(Observable.zip(createUserObservable, refreshTokenObservable, combiner)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .subscribe(new Subscriber<User>() {
                    @Override public void onCompleted() {
                    }

                    @Override public void onError(Throwable throwable) {
                        Logger.error("Error occurred when creating a sample account", throwable);
                        showContent();
                        ToastModel toast =
                                ToastModel.newBuilder().setMessage("Could not create your Sample account. " +
                                        "Please try again later.").setDuration(Toast.LENGTH_SHORT).build();
                        toast.show(SignInActivity.this);
                    }

                    @Override public void onNext(User user) {
                        MixpanelManager.getInstance(SignInActivity.this).logEvent(new
                                AppEntryEvent(AppEntryEvent.EntryType.NEW_USER));
                        BootstrapActivity.startVerifyEmailFlow(SignInActivity.this, email);
                        finish();
                    }
                }));

    }

    /**
     * A new fragment gets the email through newInstance, and the email bundle is set again before
     * the replace whenever the stored email is non-empty. Both branches commit the same replace
     * under the create-password tag, and a visible screen is left alone.
     */
    private void showCreatePasswordFragment() {
        currentFragment = getSupportFragmentManager().findFragmentByTag(CREATE_PASSWORD_FRAGMENT_TAG);
        if (currentFragment == null) currentFragment = SignInCreatePasswordFragment.newInstance
                (email);
        if (!currentFragment.isVisible()) {
            if (StringUtils.isNotEmpty(email)) {
                Bundle emailBundle = new Bundle();
                emailBundle.putString("email", email);
                currentFragment.setArguments(emailBundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.sign_in_fragment_container,
                        currentFragment, CREATE_PASSWORD_FRAGMENT_TAG).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.sign_in_fragment_container,
                        currentFragment, CREATE_PASSWORD_FRAGMENT_TAG).commit();
            }
        }

    }

    /**
     * Static so other screens can reuse the lookup. Preferences are cleared through
     * PreferenceUtils as soon as it is called, before the request, even if the lookup later fails.
     * The result is delivered on the main thread, and the caller owns the returned Subscription.
     */
    public static Subscription fetchAuthConnection(Context context, String emailAddress, Subscriber<AuthConnection> connectionSubscriber) {
        PreferenceUtils.clearPreferencesExceptFirstTimeAndBaseUrl(context);
        return ApiClients.getInstance().getAuthConnection(emailAddress)
                .subscribeOn(RemoteRepository.networkScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectionSubscriber);
    }
}
