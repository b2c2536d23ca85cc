/*
 * Holds one Google sign-in client, shared by every instance through static fields, that asks for
 * the user's email and read-only contacts access and hands the signed-in Account back to a caller.
 * A caller first calls connect with its activity, then launches the intent from getSignInIntent,
 * then passes the returned result intent to handleSignInResult. On success that method stores the
 * account and reports it through AccountCallback. On failure it shows an error toast, signs out,
 * disconnects and clears the stored account. The client is tied to one activity by
 * auto-management, so connecting from a different activity tears the old client down and builds a
 * new one.
 */
package com.lorrera.app.mainpage.pages;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.lorrera.app.Logger;
import com.lorrera.app.toast.ToastModel;

import java.lang.ref.WeakReference;

/**
 * Signs in to Google with read access to the user's contacts.
 */
public class ContactsImporter {

    /**
     * When the failed result carries this status code, handleSignInResult skips the log line and
     * the toast, but it still signs out and clears the account.
     */
    private static final int SIGN_IN_ERROR_CODE = 12501;
    /**
     * Last account from a successful sign in. It is static, so all instances share it, and it is
     * set back to null after any failed result.
     */
    @Nullable
    private static Account account;

    /**
     * Null until the first connect. It is reset to null when connect is called with an activity
     * other than the one that owns it.
     */
    @Nullable
    private static GoogleApiClient apiClient;

    /**
     * Held weakly so this static field does not keep the activity alive. A cleared reference reads
     * as null, so connect treats it as a different activity.
     */
    @Nullable
    private static WeakReference<FragmentActivity> managedActivity;

    /**
     * handleSignInResult calls this only when the result succeeds and carries a non-null Account.
     */
    public interface AccountCallback {

        /**
         * Called with the account retrieved from a successful sign in.
         *
         * @param account the signed in account
         */
        void onAccountReceived(@NonNull Account account);
    }

    /** Connect to google services */
    public void connect(@NonNull FragmentActivity activity) {
        // Always passes true, so the next sign in does not reuse the account that is currently
        // signed in.
        connect(activity, true);
    }

    /**
     * Connect to google services, and optionally sign out of any current accounts.
     */
    private void connect(@NonNull FragmentActivity activity, final boolean signOut) {
        // The client is built once per activity. onConnected keeps the signOut value from the call
        // that built it. When a later call finds the client disconnected, it reconnects, and signs
        // out only if that building call asked for it.
        FragmentActivity managed = managedActivity != null ? managedActivity.get() : null;
        // Example: the client was built for activity A and now B calls, or A has been collected so
        // managed is null. Auto-management is stopped on A if it still exists, then the client is
        // disconnected and dropped, and the branch below builds a fresh one for B.
        if (apiClient != null && managed != activity) {
            if (managed != null) {
                apiClient.stopAutoManage(managed);
            }
            apiClient.disconnect();
            apiClient = null;
        }
        if (apiClient == null) {
            // Recorded before building, so the next connect can compare its activity against this
            // one.
            managedActivity = new WeakReference<FragmentActivity>(activity);
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/contacts.readonly"))
                    .build();

            final Context appContext = activity.getApplicationContext();
            // No explicit connect follows build, because enableAutoManage connects and disconnects
            // the client along with the activity's lifecycle. The builder and the failure toast
            // use the application context instead of the activity.
            apiClient = new GoogleApiClient.Builder(appContext)
                    .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            // A failed connection only produces a toast and a log line. The client
                            // itself is left in place.
                            ToastModel model = ToastModel
                                    .newBuilder()
                                    .setText("Error importing Google account contacts")
                                    .setDuration(0)
                                    .build();
                            model.show(appContext);

                            Logger.warn("Connection failed for google sign in!");
                        }
                    })
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            if (signOut) {
                                // Reads the static field, so it signs out whichever client is
                                // current when the callback runs.
                                Auth.GoogleSignInApi.signOut(apiClient);
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // no op
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                    .build();


        } else { // apiClient already exists
            // A client that is already connected will not fire onConnected again, so it is signed
            // out here instead. A disconnected one reconnects and leaves any sign out to
            // onConnected.
            if (apiClient.isConnected()) {
                if (signOut) {
                    Auth.GoogleSignInApi.signOut(apiClient);
                }
            } else {
                apiClient.connect();
            }
        }
    }

    /** Disconnect from google signin */
    void disconnect(@NonNull FragmentActivity fragmentActivity) {
        // Does nothing when there is no client or it is not connected, so a second call has no
        // effect. The client object is kept, so a later connect from the same activity reconnects
        // it.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.stopAutoManage(fragmentActivity);
            apiClient.disconnect();
        }
    }

    /** Get a google sign in intent */
    public Intent getSignInIntent() {
        // Needs connect to have built the shared client first, because the intent is made from it.
        return Auth.GoogleSignInApi.getSignInIntent(apiClient);
    }

    /** Handle the signin stuff */
    public void handleSignInResult(FragmentActivity context, Intent data, ContactsImporter.AccountCallback accountCallback) {
        // Reads the outcome from the result intent that the sign-in screen returned.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        GoogleSignInAccount signInAccount = result.getSignInAccount();

        // Success needs both a successful status and a sign-in account. Anything else takes the
        // failure branch.
        if (result.isSuccess() && signInAccount != null) { // success
            Logger.info("Retrieved contacts successfully");
            // Stored in the static field before the callback runs, so getAccount already returns
            // it inside the callback.
            account = signInAccount.getAccount();

            if (account != null) {
                accountCallback.onAccountReceived(account);
            } else {
                // The callback is skipped and the stored account stays null.
                Logger.logObject(this, "account should not be null");
            }
        } else {
            // no toast is shown for SIGN_IN_ERROR_CODE
            if (result.getStatus().getStatusCode() != SIGN_IN_ERROR_CODE) {
                // Logs the status message, code and success flag together.
                Logger.info("Error body: message: {}, code: {}, isSuccess: {}",
                        new Object[]{result.getStatus().getStatusMessage(),
                                result.getStatus().getStatusCode(),
                                result.getStatus().isSuccess()});

                ToastModel model = ToastModel
                        .newBuilder()
                        .setText("Could not load Google contacts! Error code: " + result.getStatus().getStatus().getStatusCode())
                        .setDuration(0)
                        .build();
                model.show(context);
            }

            // sign out and disconnect the client
            this.connect(context, true);
            this.disconnect(context);
            // Cleared last, so getAccount returns null after any failed result.
            account = null;
        }
    }

    /** Get the account, or null */
    @Nullable
    public Account getAccount() {
        // Null before the first successful sign in and after any failed one.
        return account;
    }
}
