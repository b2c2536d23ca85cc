/*
 * Lets the user enter a link URL in one of two modes. Given a media id, it watches the repository
 * for that message and prefills the field with the message's first link; Save writes the text back
 * through updateRecordText and finishes. Without a media id, it is started for a result and
 * prefills any previous URL; Save returns the text to the caller. Each text change enables Save
 * only for a non-empty field, and the repository watch lasts from onResume to onPause.
 */
package com.lorrera.app.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorrera.app.BaseActivity;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.models.Link;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class AddLinkActivity extends BaseActivity {
	public static final String MEDIA_ID_EXTRA = "MEDIA_ID";
	public static final String PREVIOUS_LINK_URL_EXTRA = "PREVIOUS_LINK_URL";

	/**
	 * Request code passed by launchForResult; saveButtonPressed also uses this value as the result
	 * code.
	 */
	public static final int ADD_LINK_REQUEST_CODE = 28342;

	@BindView(R.id.add_link_edit_text)
	EditText linkEditText;

	@BindView(R.id.save_button)
	TextView saveButton;

	/**
	 * Set only from MEDIA_ID_EXTRA; when non-null it selects the repository mode in onResume and
	 * saveButtonPressed.
	 */
	private String mediaId;

	private CompositeSubscription subscriptions;

	public static void launchForMedia(@NonNull Activity activity, @NonNull String mediaId) {
		Intent intent = new Intent(activity, AddLinkActivity.class).putExtra(MEDIA_ID_EXTRA, mediaId);
		activity.startActivity(intent);
	}

	/**
	 * A null URL starts the screen with no extra, so onResume leaves the field empty.
	 */
	public static void launchForResult(@NonNull Activity activity, String previousLinkUrl) {
		if (previousLinkUrl == null) {
			activity.startActivityForResult(new Intent(activity, AddLinkActivity.class), ADD_LINK_REQUEST_CODE);
		} else {
			activity.startActivityForResult(new Intent(activity, AddLinkActivity.class)
					.putExtra(PREVIOUS_LINK_URL_EXTRA, previousLinkUrl), ADD_LINK_REQUEST_CODE);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_link_activity);
		ButterKnife.bind(this);

		if (getIntent().hasExtra(MEDIA_ID_EXTRA)) {
			mediaId = getIntent().getStringExtra(MEDIA_ID_EXTRA);
		}

		subscriptions = new CompositeSubscription();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The media id takes precedence: if both extras were present, the previous URL extra is
		// ignored.
		if (mediaId != null) {
			Observable<List<Message>> messages = VideoRepository.getInstance(this).observeByMessageId(mediaId);
			subscriptions.add(messages.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new LoggingSubscriber<List<Message>>(this, "Getting media") {
						@Override
						public void onNext(List<Message> messages) {
							super.onNext(messages);

							// Only the first message and its first link are used; an empty list or
							// a message without links leaves the field as it was.
							if (!messages.isEmpty()) {
								Message media = messages.get(0);
								if (media.hasLinks()) {
									Link link = media.getLinks().get(0);
									String linkUrl = link.url();
									linkEditText.setText(linkUrl);
								}
							}
						}
					}));
		} else if (getIntent().hasExtra(PREVIOUS_LINK_URL_EXTRA)) {
			String linkUrl = getIntent().getStringExtra(PREVIOUS_LINK_URL_EXTRA);
			linkEditText.setText(linkUrl);
		}

		linkEditText.requestFocus();
	}

	@Override
	protected void onPause() {
		// Clearing unsubscribes the repository watch but keeps the composite usable, so the next
		// onResume can add a new one.
		subscriptions.clear();
		super.onPause();
	}

	/**
	 * Deleting all text disables Save again.
	 */
	private void updateSaveButton() {
		String transcriptionText = (linkEditText.getText() != null) ? linkEditText.getText().toString() : null;
		saveButton.setEnabled(transcriptionText != null && transcriptionText.length() > 0);
	}

	@OnTextChanged(value = R.id.add_link_edit_text, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
	void afterTextChanged() {
		updateSaveButton();
	}

	@OnClick(R.id.back_button)
	void backButtonPressed() {
		finish();
	}

	@OnClick(R.id.save_button)
	void saveButtonPressed() {
		String linkText = (linkEditText.getText() != null) ? linkEditText.getText().toString() : null;
		// The text is checked again here, so a click on an empty field does nothing.
		if (linkText != null && linkText.length() > 0) {
			if (mediaId != null) {
				VideoRepository.getInstance(this).updateRecordText(mediaId, linkText);
				finish();
			} else {
				// The caller reads the URL from the "link_url" extra.
				setResult(ADD_LINK_REQUEST_CODE, new Intent().putExtra("link_url", linkText));
				finish();
			}
		}
	}

}
