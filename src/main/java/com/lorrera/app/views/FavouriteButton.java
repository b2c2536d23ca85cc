/*
 * Star toggle that shows and changes whether one bound message is saved on the server. bindMedia
 * looks up the save for the message's id and keeps the button unclickable until an answer or error
 * arrives. A click then flips the icon at once and sends a save or unsave request, putting the old
 * icon back if the request fails. Every change of icon goes through markFavourited or
 * markUnfavourited, which also update SavesRegistry. All requests live in one
 * CompositeSubscription, which detaching clears and attaching restarts for the bound message.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.saves.MediaSave;
import com.lorrera.app.saves.SavesRegistry;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.Analytics;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class FavouriteButton extends CustomFontTextView implements View.OnClickListener {

	/**
	 * Mirrors the icon shown; onClick reads it to choose between save and unsave.
	 */
	private boolean favourited;

	@Nullable private Message              media;
	private     CompositeSubscription subscriptions = new CompositeSubscription();

	public FavouriteButton(Context context) {
		this(context, null);
	}

	public FavouriteButton(
			Context context,
			@Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FavouriteButton(
			Context context,
			@Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setOnClickListener(this);
		// setOnClickListener makes the view clickable, so clickability is turned off after it and
		// stays off until a lookup answers.
		setClickable(false);
	}

	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Message bound = media;
		if (bound != null) {
			// Repeats the lookup, since a detach may have cancelled it.
			media = null;
			bindMedia(bound);
		} else {
			markUnfavourited();
		}
	}

	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		subscriptions.clear();
	}

	public void bindMedia(@NonNull Message media) {
		// Rebinding the same id does nothing, so a pending lookup and the current icon are kept.
		if (this.media == null || !media.getId().equals(this.media.getId())) {
			this.media = media;

			setClickable(false);
			// Cancels any lookup for the previous message so its late result cannot set this one's
			// icon.
			subscriptions.clear();
			subscriptions.add(ApiClients.getInstance()
					.getSave(media.getId())
					.subscribeOn(RemoteRepository.networkScheduler)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber() {
						@Override public void onNext(Object model) {
							MediaSave save = (MediaSave) model;

							handleSave(save);
						}

						@Override public void onCompleted() {

						}

						@Override public void onError(Throwable e) {
							setClickable(true);
							markUnfavourited();
						}

						public void handleSave(MediaSave save) {
							setClickable(true);

							// A null save means the message is not saved, so the off icon is
							// shown.
							if (save != null) {
								markFavourited();
							} else {
								markUnfavourited();
							}
						}
					}));
		}
	}

	public void markFavourited() {
		setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_video_favourite_on), null, null, null);
		favourited = true;
		SavesRegistry.markSaved(media);
	}

	public void markUnfavourited() {
		setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_video_favourite_off), null, null, null);
		favourited = false;
		SavesRegistry.markUnsaved(media);
	}

	@Override public void onClick(View v) {
		if (media == null) {
			Logger.infoObject(this, "Message null not performing click");
		} else {
			if (favourited) {
				// The icon switches before the request finishes; clicks stay off until onNext or
				// onError, so a second request cannot start meanwhile.
				setClickable(false);
				markUnfavourited();
				subscriptions.add(ApiClients.getInstance()
						.unsaveMedia(new HashSet<>(Collections.singleton(media.getId())))
						.subscribeOn(RemoteRepository.networkScheduler)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Subscriber() {
							@Override public void onNext(Object model) {
								List<MediaSave> unsaveResult = (List<MediaSave>) model;

								handleUnsaveResult(unsaveResult);
							}

							@Override public void onCompleted() {

							}

							// On failure the favourited icon and registry entry are restored.
							@Override public void onError(Throwable e) {
								setClickable(true);
								markFavourited();
							}

							// The returned list is not read; success only re-enables clicks.
							public void handleUnsaveResult(List<MediaSave> unsaveResult) {
								setClickable(true);
							}
						})
				);

			} else {
				setClickable(false);
				markFavourited();
				subscriptions.add(ApiClients.getInstance()
						.saveMedia(new HashSet<>(Collections.singleton(media.getId())))
						.subscribeOn(RemoteRepository.networkScheduler)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Subscriber() {
							@Override public void onNext(Object model) {
								List<MediaSave> saves = (List<MediaSave>) model;

								handleSaveResult(saves);
							}

							@Override public void onCompleted() {

							}

							@Override public void onError(Throwable e) {

								String errorBody = Logger.extractErrorBody(e);
								// An error body carrying this code gets the saves-limit toast;
								// every save error also reverts to the off icon below.
								if (errorBody.contains("MEDIA-4104")) {
									ToastModel.newBuilder()
											.setEmoji("⭐")
											.setMessage(getContext().getString(R.string.saves_limit_reached))
											.setDuration(0)
											.build()
											.show(getContext());
								}

								setClickable(true);
								markUnfavourited();

							}

							public void handleSaveResult(List<MediaSave> saves) {
								setClickable(true);
								String videoSaved = getContext().getString(R.string.video_saved);
								// Images get the image_saved text and everything else gets
								// video_saved.
								String toastText = (media != null && media.isImage()) ? getContext().getString(R.string.image_saved) : videoSaved;

								Analytics.saveMedia(getContext(), media);

								ToastModel.newBuilder()
										.setEmoji("⭐")
										.setMessage(toastText)
										.setDuration(0)
										.build()
										.show(getContext());

							}
						})
				);

			}
		}
	}
}
