/*
 * Runs the screen shown while the user has not yet confirmed their email address. onResume starts
 * a timer that asks for the current user every 3000 ms, and a check is skipped while an earlier
 * one is still running. Once the user comes back verified, the timer stops, the normal flow starts
 * and this activity finishes. onPause drops the pending request and stops the timer, and the next
 * onResume starts polling again. The back key and both navigation buttons open the sign-in screen.
 */
package com.lorrera.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrera.app.BaseActivity;
import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.models.User;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class EmailVerifyActivity extends BaseActivity {
	/**
	 * Filled in onResume with a sentence naming the email from the intent extras; otherwise it
	 * keeps the layout's text.
	 */
	@BindView (R.id.explanation_text) TextView explanationTextView;

	/**
	 * Null whenever polling is stopped. The main-thread tick reads this to drop ticks that arrive
	 * after the timer was cancelled.
	 */
	private Timer pollTimer;
	/**
	 * True from the start of a user fetch until onNext, onError or onPause. This keeps at most one
	 * fetch in flight, so a tick that comes during a slow fetch does nothing.
	 */
	private boolean isChecking = false;

	/**
	 * Created in onDataReady and cleared in onPause, so onPause relies on onDataReady having run
	 * first.
	 */
	CompositeSubscription subscriptions;

	/**
	 * Passes on every extra it is given; onResume reads the "email" key from them.
	 */
	public static void launch(Activity activity, Bundle intentExtras) {
		Logger.info("Launching onboardingActivity with intent extras: {}", new Object[]{intentExtras});

		Intent intent = new Intent(activity, EmailVerifyActivity.class);
		intent.putExtras(intentExtras);

		activity.startActivity(intent);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.email_verify_activity_layout;
	}

	@Override
	protected void onDataReady() {
		subscriptions = new CompositeSubscription();
		PreferenceUtils.setConnectorOverlay(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// clear() unsubscribes the pending user fetch, so its callbacks cannot run on a paused
		// screen, and the composite stays usable for later add calls.
		subscriptions.clear();
		// The dropped check never reports back, so the next one may start.
		isChecking = false;
		// Polling runs only while this screen is shown: hidden behind sign in, it must not move on
		// to the main page. onResume starts it again.
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	@OnClick (R.id.need_help_button) void resendVerificationEmail() {
		// The toast below is shown straight away, without waiting for this request to answer.
		ApiClients.getInstance().resendVerificationEmail()
				.subscribeOn(RemoteRepository.networkScheduler)
				.cache()
				.subscribe(new LoggingSubscriber("Resend email"));

		ToastModel.newBuilder()
				.setMessage("Verification email resent")
				.setDuration(-1)
				.build()
				.show(getApplicationContext());
	}

	// Checks whether the user has verified the email yet and moves on once they have.
	private void checkEmailVerified() {
		// Runs on every tick, even when the fetch below is skipped.
		PreferenceUtils.enableHomeFtux(this);
		if (!isChecking) {
			isChecking = true;
			// The fetch's subscription goes into the composite so onPause can cancel it; each user
			// arrives through onNext and is cast to User.
			subscriptions.add(RemoteRepository.subscribeCurrentUser(this, new Subscriber() {
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					// Clearing the guard on error lets the next tick retry.
					isChecking = false;
				}

				@Override
				public void onNext(Object user) {
					handleUser((User) user);
				}

				public void handleUser(User user) {
					// An unverified user leaves the timer running, so the next tick three seconds
					// later asks again.
					isChecking = false;
					if (user.isEmailVerified()) {
						// Stops further ticks before leaving the screen.
						if (pollTimer != null) {
							pollTimer.cancel();
							pollTimer = null;
						}

						Bundle intentExtras = new Bundle();
						// This flag is the only extra passed on; the email extra is not forwarded.
						intentExtras.putBoolean("FROM_ONBOARDING_FLAG", true);
						BootstrapActivity.startNormalFlow(EmailVerifyActivity.this, intentExtras);

						// Finishing removes this screen, so going back from the next screen does
						// not return here.
						finish();
					}
				}
			}));
		}
	}

	private void startPolling() {
		// Created on the thread running onResume, the main thread. The Timer runs its task on its
		// own thread, so each tick is posted back here before it touches fields and views.
		final Handler handler = new Handler();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A tick posted just before onPause cancelled the timer is dropped.
						if (pollTimer != null) {
							checkEmailVerified();
						}
					}
				});
			}
		};
		pollTimer = new Timer();
		// The first check runs at once (delay 0), then every 3000 ms: ticks at 0, 3 and 6 s. If a
		// fetch takes 4 s, the tick at 3 s finds isChecking set and is skipped.
		pollTimer.schedule(task, 0, 3000);
	}

	@OnClick (R.id.use_different_email_button) void clickedUseADifferentEmail() {
		SignInActivity.start(this, new Bundle());
	}

	@OnClick (R.id.back_button) void onScreenBackButtonPressed() {
		SignInActivity.start(this, new Bundle());
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back does not finish this activity; it stays below the sign-in
		// screen and resumes polling if shown again.
		SignInActivity.start(this, new Bundle());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause has already cancelled and nulled any earlier timer, so only one timer runs at a
		// time.
		startPolling();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String email = bundle.getString("email");
			if (StringUtils.isNotEmpty(email)) {
				// The email is HTML-escaped before it goes into the markup, so characters like <
				// or & show as text and do not become tags.
				String verifyEmailHtmlString = "We\u2019ve just sent a Crewline confirmation email to <b>" + TextUtils.htmlEncode(email)
						+ "</b>. Tap the button in the email to join your team\u2019s conversation.";
				explanationTextView.setText(Html.fromHtml(verifyEmailHtmlString));
			}
		}
	}
}
