/*
 * Lets the user edit a message's transcript text and keywords and choose, with a switch, whether
 * the transcription is shown. onResume watches the stored message and fills the fields from it;
 * when the stored text is blank, it requests a transcription from the server and shows progress
 * until that request answers or fails. Save builds a transcript marked "UPLOAD". When the
 * message's send has completed, Save pushes that transcript to the server first; it is then saved
 * locally and the screen closes. The transcript field holds the last known state that
 * updateSaveButton compares the fields against.
 */
package com.lorrera.app.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorrera.app.BaseActivity;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.models.Transcript;
import com.lorrera.app.models.User;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EditTranscriptionActivity extends BaseActivity {
	/**
	 * Progress bar and its label, always shown or hidden together through setProgressVisibility.
	 */
	@BindViews({R.id.progress_bar, R.id.progress_text}) List<View> progressViews;
	@BindView(R.id.transcript_title_container_layout) View editTranscriptTitleContainer;
	@BindView(R.id.edit_transcription_container) View editTranscriptionContainer;
	@BindView(R.id.show_transcription_switch) SwitchCompat showTranscriptionSwitch;
	@BindView(R.id.save_button) TextView saveButton;
	@BindView(R.id.edit_transcript) EditText editTranscript;
	@BindView(R.id.edit_transcript_title) EditText editTranscriptTitle;

	/**
	 * Baseline for updateSaveButton: null until the stored message or the server supplies one; a
	 * failed fetch sets it to a transcript with only the status "FAILURE".
	 */
	private @Nullable Transcript transcript;

	private String mediaId;
	/**
	 * Looked up once in onCreate and read only by isSendComplete; the later watch in onResume does
	 * not update it.
	 */
	private Message media;
	private CompositeSubscription subscriptions;

	public static void start(@NonNull Activity activity, @NonNull String mediaId) {
		Intent intent = new Intent(activity, EditTranscriptionActivity.class).putExtra("MEDIA_ID", mediaId);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_transcription_activity);
		ButterKnife.bind(this);

		// Wraps long text instead of scrolling sideways, showing up to 20 lines.
		editTranscript.setHorizontallyScrolling(false);
		editTranscript.setMaxLines(20);

		mediaId = getIntent().getStringExtra("MEDIA_ID");

		media = VideoRepository.getInstance(this).findById(mediaId);

		subscriptions = new CompositeSubscription();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mediaId != null) {
			Observable<List<Message>> messages = VideoRepository.getInstance(this).observeByMessageId(mediaId);
			subscriptions.add(messages.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new LoggingSubscriber<List<Message>>(this, "Getting media") {
						@Override
						public void onNext(List<Message> messages) {
							super.onNext(messages);

							if (!messages.isEmpty()) {
								Message media = messages.get(0);
								// Each emission overwrites the fields, so a repository update
								// while the screen is open replaces what the user typed.
								editTranscript.setText(media.getTranscriptText());
								editTranscriptTitle.setText(media.getTranscriptKeywords());
								// The switch is on only for a confidence of exactly 1.0, the value
								// onSaveClicked writes when the switch is on.
								showTranscriptionSwitch.setChecked(media.getTranscriptConfidence() == 1.0f);
								if (StringUtils.isNotBlank(media.getTranscriptText())) {
									transcript = Transcript.builder()
											.text(media.getTranscriptText())
											.keywords(media.getTranscriptKeywords())
											.confidence(media.getTranscriptConfidence())
											.status(media.getTranscriptStatus()).build();

								} else {
									// Blank stored text triggers a server request; the fields stay
									// hidden behind progress until it answers.
									fetchTranscription();
								}
								// Syncs the container's visibility with the switch just set, which
								// also refreshes Save.
								onShowTranscriptionToggled();
								updateSaveButton();
							}
						}
					}));
		}
	}

	private void fetchTranscription() {
		showTranscriptProgress();
		setProgressVisibility(View.VISIBLE);

		String currentUserId = PreferenceUtils.getCurrentUserId(this);
		User savedUser = PreferenceUtils.getSavedUser(this);
		// The organisation id is the saved user's domain, or the current user id when no user is
		// saved.
		String orgId = (savedUser != null) ? savedUser.getDomain() : currentUserId;

		subscriptions.add(RemoteRepository.createTranscription(this, orgId, currentUserId, mediaId)
				.subscribe(new LoggingSubscriber<Transcript>(this, "Fetch transcription") {
					@Override
					public void onNext(Transcript transcript) {
						super.onNext(transcript);

						Logger.infoObject(EditTranscriptionActivity.this, "fetch transcription onNext");
						EditTranscriptionActivity.this.transcript = transcript;
						showTranscriptFields();
						updateSaveButton();
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						showTranscriptFields();
						EditTranscriptionActivity.this.transcript = Transcript.builder().status("FAILURE").build();
						updateSaveButton();
					}
				}));
	}

	// Save stays disabled only while the transcription is shown and there is no
	// transcript yet or nothing differs from it.
	private void updateSaveButton() {
		// Example: the switch is on, the baseline has text "hi", keywords "k" and confidence 1.0,
		// and the fields are unchanged. Then transcribe is true and every comparison matches,
		// since showTranscription (false) equals confidence == 0 (false), so Save is disabled.
		// Editing either field, or turning the switch off, enables Save.
		boolean showTranscription = !showTranscriptionSwitch.isChecked();
		boolean transcribe = !showTranscription;
		if (transcribe
				&& (transcript == null
						|| editTranscript.getText().toString().equals(transcript.getText())
								&& editTranscriptTitle.getText().toString().equals(transcript.keywords())
								&& showTranscription == (transcript.getConfidence() == 0.0f))) {
			saveButton.setEnabled(false);
		} else {
			saveButton.setEnabled(true);
		}
	}

	@OnTextChanged(value = R.id.edit_transcript, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
	void afterTextChanged() {
		updateSaveButton();
	}

	@OnTextChanged(value = R.id.edit_transcript_title, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
	void updateTranscriptTitle() {
		updateSaveButton();
	}

	/**
	 * Shows the progress views and hides the text and title; showTranscriptFields does the reverse.
	 */
	private void showTranscriptProgress() {
		setProgressVisibility(View.VISIBLE);
		editTranscript.setVisibility(View.INVISIBLE);
		editTranscriptTitleContainer.setVisibility(View.INVISIBLE);
	}

	private void showTranscriptFields() {
		setProgressVisibility(View.GONE);
		editTranscript.setVisibility(View.VISIBLE);
		editTranscriptTitleContainer.setVisibility(View.VISIBLE);
	}

	private void setProgressVisibility(int visibility) {
		for (View view : progressViews) {
			view.setVisibility(visibility);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing cancels the repository watch and any transcription fetch in progress, but not a
		// server update started by Save, which is never added here.
		subscriptions.clear();
	}

	@OnClick(R.id.save_button)
	void onSaveClicked() {
		// The server is updated only for a loaded message whose status is COMPLETE or unset;
		// otherwise only the local copy changes.
		boolean transcribe = isSendComplete();
		// Confidence stores the switch state as 1.0 for on or 0.0 for off.
		final Transcript transcript = Transcript.builder()
				.text(editTranscript.getText().toString())
				.confidence(showTranscriptionSwitch.isChecked() ? 1.0f : 0.0f)
				.status("UPLOAD")
				.keywords(editTranscriptTitle.getText().toString())
				.build();

		if (transcribe) {
			String currentUserId = PreferenceUtils.getCurrentUserId(this);
			Observable<Void> transcriptionObservable = ApiClients.getInstance()
					.updateTranscription(currentUserId, mediaId, transcript);
			// Runs on the network scheduler; the local save happens only after the server accepts
			// the update, and on error the screen stays open with an alert.
			transcriptionObservable.subscribeOn(RemoteRepository.networkScheduler)
					.subscribe(new LoggingSubscriber<Void>(EditTranscriptionActivity.this, "Edit Transcription") {
						@Override
						public void onNext(Void aVoid) {
							super.onNext(aVoid);

							saveTranscription(transcript);
						}


						@Override
						public void onError(Throwable throwable) {
							super.onError(throwable);
							Button positiveButton = new AlertDialog.Builder(EditTranscriptionActivity.this)
									.setTitle(R.string.error_updating_transcription)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
										}
									})
									.show()
									.getButton(DialogInterface.BUTTON_POSITIVE);
							// The positive button is restyled after show() because getButton
							// returns the button only once the dialog is shown.
							positiveButton.setAllCaps(true);
							positiveButton.setTextColor(ContextCompat.getColor(EditTranscriptionActivity.this, R.color.gray_medium_light));
						}
					});
		} else {
			saveTranscription(transcript);
		}
	}

	private boolean isSendComplete() {
		return media != null && (media.getStatus() == SendMessageRequest.Status.COMPLETE
				|| media.getStatus() == null);
	}

	private void saveTranscription(final Transcript transcript) {
		final VideoRepository repository = VideoRepository.getInstance(this);

		// doOnNext writes to the repository on an io thread before the subscriber's onNext runs,
		// so finish happens only after the save.
		Observable<Transcript> transcriptObservable = Observable.just(transcript)
				.doOnNext(new Action1<Transcript>() {
					@Override
					public void call(Transcript transcript) {
						// The transcript's "UPLOAD" status is the change mark: MediaService pushes
						// it to the server when the message is sent.
						repository.saveTranscript(mediaId, transcript);
					}
				}).subscribeOn(Schedulers.io()).cache();

		subscriptions.add(transcriptObservable.subscribe(new LoggingSubscriber<Transcript>(EditTranscriptionActivity.this, "Save transcription") {
			@Override
			public void onNext(Transcript s) {
				super.onNext(s);
				finish();
			}
		}));
	}

	@OnClick(R.id.back_button)
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@OnClick(R.id.show_transcription_switch)
	void onShowTranscriptionToggled() {
		// Unchecked hides the container with GONE, removing it from the layout.
		final int visibility = showTranscriptionSwitch.isChecked() ? View.VISIBLE : View.GONE;
		editTranscriptionContainer.setVisibility(visibility);
		updateSaveButton();
	}

}
