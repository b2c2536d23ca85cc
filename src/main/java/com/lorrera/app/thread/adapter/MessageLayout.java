/*
 * Renders one message row in a thread: a shared shell with avatar, name, status line, reactions
 * and a link preview card, plus a video, image or text body picked by the factory that builds the
 * row. bind passes the id and media url to the embedded MessageView. When the id changes, bind
 * also starts a ThreadPager load, and the result arrives in MessageSubscriber, which fills the
 * shell views. The CompositeSubscription is shared by bind, loadMessage and the window callbacks:
 * detaching cancels the pending load, and attaching replaces the composite and loads again. Clicks
 * and touches become EventBus posts, and playback calls go to the MessageView when the layout has
 * one.
 */
package com.lorrera.app.thread.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.avatar.Avatar;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.ThreadPager;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.employee.EmployeeProfileDialog;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.Link;
import com.lorrera.app.models.Mention;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.thread.CountProvider;
import com.lorrera.app.thread.events.ReplyEvent;
import com.lorrera.app.utils.CircleTransform;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.utils.TimeUtils;
import com.lorrera.app.video.notices.AudioNotice;
import com.lorrera.app.video.notices.ImageNotice;
import com.lorrera.app.video.info.EmployeeEvent;
import com.lorrera.app.video.views.MessageView;
import com.lorrera.app.views.AvatarFactory;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.ReactionsView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class MessageLayout extends RelativeLayout implements CountProvider {
    /**
     * Stays null when the inflated body layout has no R.id.primary view.
     */
    @BindView(R.id.primary)
    @Nullable
    MessageView primary;

    /**
     * bind hands this to the MessageView as its media container, so it may be null as well.
     */
    @BindView(R.id.container_layout)
    @Nullable
    FrameLayout containerLayout;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.subtitle)
    TextView subtitle;

    @BindView(R.id.like_count)
    ReactionsView reactionsView;

    @BindView(R.id.message_avatar)
    ImageView avatarView;

    /**
     * Both text views are optional in the body layouts, and setTextWithMentions does nothing when
     * they are null.
     */
    @Nullable
    @BindView(R.id.message_subject)
    TextView messageSubject;

    @Nullable
    @BindView(R.id.message_contents)
    TextView messageContents;

    @BindView(R.id.unfurl_container)
    View unfurlContainer;

    @BindView(R.id.unfurl_link_url)
    TextView unfurlLinkUrl;

    @BindView(R.id.unfurl_image)
    ImageView unfurlImage;

    @BindView(R.id.unfurl_card_split_line)
    View unfurlCardSplitLine;

    @BindView(R.id.unfurl_favicon)
    ImageView unfurlFavicon;

    @BindView(R.id.unfurl_site_name)
    CustomFontTextView unfurlSiteName;

    @BindView(R.id.unfurl_title)
    CustomFontTextView unfurlTitle;

    @BindView(R.id.unfurl_description)
    CustomFontTextView unfurlDescription;

    /**
     * Id of the message this row is bound to, null until the first bind. bind compares against it
     * to decide whether to reload, and pauseIfDifferent compares against it to decide whether to
     * pause.
     */
    @Nullable
    private String messageId;

    @NonNull
    private final ThreadPager messageLoader;
    /**
     * Not final because onAttachedToWindow replaces it. An RxJava CompositeSubscription that has
     * been unsubscribed immediately unsubscribes anything added to it later, so it cannot be
     * reused after a detach.
     */
    @NonNull
    private CompositeSubscription subscriptions;

    /**
     * Owner of the last loaded message, set in bindMessage. It stays null until then or when the
     * lookup finds no one, and avatar or title taps do nothing while it is null.
     */
    @Nullable
    private Employee employee;

    boolean autoPlayOnBind;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(final Context context,
            final @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors funnel into this one, so the loader and the composite exist no
     * matter how the view is created.
     */
    public MessageLayout(final Context context,
            final @Nullable AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        messageLoader = new ThreadPager(context);
        subscriptions = new CompositeSubscription();
    }

    public static MessageLayout createVideoLayout(final @NonNull ViewGroup parent) {
        return create(parent, R.layout.message_layout_video);
    }

    /**
     * Inflates the common shell into the new view, then the body layout into its
     * contents_container, and binds only after both. Binding last lets both layouts' views be
     * found, including the optional body views. parent only supplies the Context; the row is not
     * attached to it.
     */
    @NonNull
    private static MessageLayout create(final @NonNull ViewGroup parent, final @LayoutRes int layout) {
        Context context = parent.getContext();
        MessageLayout view = new MessageLayout(context);
        LayoutInflater.from(context).inflate(R.layout.message_layout, view, true);
        LayoutInflater.from(context).inflate(layout, (ViewGroup) view.findViewById(R.id.contents_container), true);
        ButterKnife.bind(view);
        return view;
    }

    public static MessageLayout createImageLayout(final @NonNull ViewGroup parent) {
        return create(parent, R.layout.message_layout_image);
    }

    public void setMuted(boolean muted){
        if (primary != null) {
            primary.setVolumeMuted(muted);
        }
    }

    public static MessageLayout createTextLayout(final @NonNull ViewGroup parent) {
        return create(parent, R.layout.message_layout_text);
    }

    /**
     * Menu taps made before the first bind post nothing.
     */
    @OnClick(R.id.menu_button)
    void clickedSecondary() {
        if (messageId != null) {
            Logger.info("MessageLayout.clickedSecondary id = {}", messageId);
            EventBus.getInstance().post(new AudioNotice(messageId));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The detach unsubscribed the old composite, so a fresh one is made here. The load that
        // the detach cancelled is then started again for the bound id.
        super.onAttachedToWindow();
        subscriptions.unsubscribe();
        subscriptions.clear();
        subscriptions = new CompositeSubscription();

        if (this.messageId != null) {
            loadMessage(messageId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the in-flight load so a late result cannot fill the views of a detached row.
        super.onDetachedFromWindow();
        subscriptions.unsubscribe();
        subscriptions.clear();
    }

    /**
     * Masking with ACTION_MASK strips the pointer index bits, so a secondary pointer still maps to
     * its base action. Only a release posts a reply. Returning true for every action consumes the
     * whole gesture, so the MessageView's own onTouchEvent never receives it.
     */
    @OnTouch(R.id.primary)
    @Optional
    boolean onTouchMessageView(View v, MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                notifyTouchReleased();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Posts only when this row has a bound id and the MessageView has already loaded an id of its
     * own. The event carries the MessageView's id, not this row's.
     */
    private void notifyTouchReleased() {
        if (this.messageId != null
                && primary != null
                && primary.getMessageId() != null) {
            EventBus.getInstance().post(new ReplyEvent(
                    primary.getMessageId(), primary));
        }
    }

    /**
     * Passes false, so a message set to repeat is paused too, unlike stopPlayback(true).
     */
    public void pause() {
        boolean stopIfLooping = false;
        stopPlayback(stopIfLooping);
    }

    /**
     * With true, a repeating message is left running; for example, shouldRepeat true with an
     * argument of true does nothing. It pauses only while playback is running and not complete, so
     * an already paused or finished message is untouched.
     */
    public void stopPlayback(boolean onlyStopIfNotPlayingOnRepeat) {
        if (primary != null
                && (!onlyStopIfNotPlayingOnRepeat || !primary.getShouldRepeat())) {
            if (!primary.isPaused() && !primary.isPlaybackComplete()) {
                boolean messageIsDone = false;
                primary.pausePlayback(messageIsDone);
            }
        }
    }

    /**
     * Rewinds the MessageView and resumes it. If the loaded video file's path does not contain the
     * bound id, the ids and the file are logged first, and playback goes ahead either way.
     */
    public void autoPlay() {

        if (primary != null) {
            Message message = primary.getMessage();
            File videoFile = primary.getVideoFile();
            if(videoFile != null){
                if(videoFile.toString().contains(String.valueOf(messageId))) {

                } else {
                    Logger.infoObject(primary, "MessageLayout autoPlay: {} -> {} -> {} -> {}",
                            messageId, primary.getMessageId(), message != null ? message.getId() : null ,
                            primary.getVideoFile());
                    Logger.infoObject(primary, "OUT OF SYNC!!!!!!!!!!!!!");
                }
            }

            primary.resetPlayback();
            primary.markPendingPlayback(false);
            boolean messageIsDone = false;
            primary.resumePlayback(messageIsDone);
        }
    }
    /**
     * The paused state is read before resetPlayback. markPendingPlayback(true) is set only when
     * the message was playing before the rewind.
     */
    public void restart(){
        boolean wasPlaying = !primary.isPaused();
        primary.resetPlayback();
        if(wasPlaying) {
            primary.markPendingPlayback(true);
        }
        boolean messageIsDone = false;
        primary.resumePlayback(messageIsDone);
    }

    /**
     * The MessageView is set up again and told to load on every call: no repeat, muted start,
     * autoplay on. The shell reloads only when the id differs, so rebinding the same id keeps the
     * current views and subscription. messageId must be non-null because equals is called on it.
     */
    public void bind(String messageId, final @Nullable String url,
            boolean autoPlay) {
        if (primary != null) {
            primary.mediaContainer = containerLayout;
            boolean shouldRepeat = false;
            primary.setShouldRepeat(shouldRepeat);
            boolean startMuted = true;
            primary.setStartMuted(startMuted);
            primary.setShouldAutoPlay(true);
            primary.loadMessage(messageId, url);
        }

        if (!messageId.equals(this.messageId)) {
            this.messageId = messageId;
            autoPlayOnBind = autoPlay;
            // clear() unsubscribes the previous id's load but keeps the composite usable, so an
            // older result cannot overwrite the row after the new load starts.
            subscriptions.clear();
            loadMessage(messageId);
        }
    }

    /**
     * The subscription is kept in the shared composite so that a detach or a rebind to another id
     * can cancel it.
     */
    private void loadMessage(String messageId) {
        subscriptions.add(messageLoader.loadMessage(messageId)
                .subscribe(new MessageSubscriber(this)));
    }

    /**
     * Reports the MessageView's played time, or 0 for layouts without one.
     */
    @Override
    public int getCount() {
        return primary != null ? primary.getPlayedTime() : 0;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Pauses every row not bound to the given id; a row with no bound id is paused too.
     */
    public void pauseIfDifferent(@NonNull String messageId) {
        if (!messageId.equals(this.messageId)) {
            pause();
        }
    }

    @OnClick({R.id.message_avatar, R.id.title})
    void clickedAvatarView() {
        if (employee != null) {
            EventBus.getInstance().post(new EmployeeEvent(employee));
        }
    }

    /**
     * The posted notice carries this row's bound message id, which is null before the first bind.
     */
    @OnClick(R.id.unfurl_container)
    @Optional
    void clickedUnfurlLinkContainer() {
        String imageId = this.getMessageId();
        EventBus.getInstance().post(new ImageNotice(imageId));
    }

    public Message getMessage() {
        return primary != null ? primary.getMessage() : null;
    }

    @Nullable
    public MessageView getMessageView() {
        return primary;
    }

    /**
     * An inner class, so it writes straight into the enclosing layout's views and employee field.
     * onNext casts each item to Message.
     */
    private class MessageSubscriber extends LoggingSubscriber {

        MessageSubscriber(final @NonNull Object object) {
            super(object);
        }

        @Override
        public void onNext(Object next) {
            bindMessage((Message) next);
        }

        public void bindMessage(Message message) {
            super.onNext(message);

            // Drops any avatar request still pending for a previous message so a late image cannot
            // land on this row.
            Glide.with(getContext()).clear(avatarView);
            Employee employee = HelpfulApplication.getEmployee(message.getOwnerContactId());
            MessageLayout.this.employee = employee;
            String name = ContactUtils.getDisplayName(HelpfulApplication.getEmployee(message.getOwnerContactId()));
            // Appends " (you)" when the owner matches the stored current user id.
            if (PreferenceUtils.getCurrentUserId(getContext()).equals(message.getOwnerContactId())) {
                name = name + " (you)";
            }
            title.setText(name);

            if (employee != null) {
                // The AvatarFactory circle is the placeholder while the picture url loads.
                Avatar avatar = AvatarFactory.createCircleAvatar(getContext(), this, employee.getId());

                Glide.with(getContext())
                        .load(employee.getLarge_pictureUrl())
                        .apply(new RequestOptions().placeholder(avatar).centerCrop().circleCrop())
                        .into(avatarView);
            }

            // A message with a send request shows its sending or failed status instead of a
            // timestamp. Without a request, it shows its creation time in the rock color.
            SendMessageRequest sendMessageRequest = message.getRequest();
            if (sendMessageRequest != null) {
                if (sendMessageRequest.isSending()) {
                    subtitle.setTextColor(ContextCompat.getColor(
                            subtitle.getContext(), R.color.helpful_theme));
                    subtitle.setText(R.string.sending_ellipsis);
                } else if (sendMessageRequest.isError()) {
                    subtitle.setTextColor(ContextCompat.getColor(
                            subtitle.getContext(), R.color.error_orange));
                    subtitle.setText(R.string.couldnt_send);
                }
            } else {
                subtitle.setTextColor(ContextCompat.getColor(
                        subtitle.getContext(), R.color.rock));
                subtitle.setText(TimeUtils.format(
                        message.getCreateDate()));
            }

            // Only the first link gets a preview card, and each card field hides itself when its
            // value is null or empty.
            if (message.hasLinks()) {
                Link linkToUnfurl = message.getLinks().get(0);
                setTextOrHide(unfurlLinkUrl, linkToUnfurl.url());

                if (!StringUtils.isNullOrEmpty(linkToUnfurl.unfurlImageUrl())) {
                    // MultiTransformation applies center crop first, then CircleTransform with a 6
                    // dp radius on the LEFT corner setting.
                    int radius = DisplayUtils.dpToPx(getContext(),6);
                    int margin = 0;
                    final CircleTransform circleCrop = new CircleTransform(
                            getContext(), radius, margin, CircleTransform.Corner.LEFT);
                    MultiTransformation<Bitmap> shapeTransform =
                            new MultiTransformation<>(
                                    new CenterCrop(), circleCrop);
                    Glide.with(getContext())
                            .load(linkToUnfurl.unfurlImageUrl())
                            .apply(new RequestOptions()
                                    .dontAnimate()
                                    .transform(shapeTransform)).into(unfurlImage);
                    // The split line is shown or hidden together with the preview image.
                    unfurlImage.setVisibility(View.VISIBLE);
                    unfurlCardSplitLine.setVisibility(View.VISIBLE);
                } else {
                    unfurlImage.setVisibility(View.GONE);
                    unfurlCardSplitLine.setVisibility(View.GONE);
                }

                setTextOrHide(unfurlSiteName, linkToUnfurl.unfurlSiteName());
                setTextOrHide(unfurlTitle, linkToUnfurl.unfurlTitle());

                if (!StringUtils.isNullOrEmpty(linkToUnfurl.unfurlIconUrl())) {
                    Glide.with(getContext())
                            .load(linkToUnfurl.unfurlIconUrl())
                            .apply(new RequestOptions().dontAnimate())
                            .into(unfurlFavicon);
                    unfurlFavicon.setVisibility(View.VISIBLE);
                } else {
                    unfurlFavicon.setVisibility(View.GONE);
                }

                setTextOrHide(unfurlDescription, linkToUnfurl.unfurlDescription());
                unfurlContainer.setVisibility(View.VISIBLE);
            } else {
                unfurlContainer.setVisibility(View.GONE);
            }

            reactionsView.setMessage(message);

            // Video bodies use the transcript subject, or the keywords when the subject is blank,
            // without mention links. Text bodies get mention spans and leave the subject as it
            // was. All other kinds clear both, which hides them.
            if (message.isVideo()) {
                String titleText = StringUtils.isNotBlank(message.getTranscriptSubject()) ?
                        message.getTranscriptSubject() : message.getTranscriptKeywords();
                setSubject(titleText);
                setContents(message.getDisplayText(), Collections.emptyList());
            } else if (message.isText()) {
                setContents(message.getDisplayText(), message.getMentionList());
            } else if (message.isGif()) {
                setSubject("");
                setContents("", Collections.emptyList());
            } else {
                setSubject("");
                setContents("", Collections.emptyList());
            }
        }
    }

    /**
     * Hiding only changes visibility; the old text stays in the view.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (!StringUtils.isNullOrEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setSubject(String text) {
        setTextWithMentions(messageSubject, text, Collections.emptyList());
    }

    private void setContents(String text, List<Mention> mentions) {
        setTextWithMentions(messageContents, text, mentions);
    }

    /**
     * Without mentions the plain text is set. In both cases, null or blank text hides the view.
     */
    private void setTextWithMentions(TextView textView, String text, List<Mention> mentions) {
        if (textView != null) {

            Spanned body = null;
            if (mentions.size() > 0) {
                // CREATE THE MESSAGE BODY TO USE LINKS
                body = new SpannableString(text);
            }

            if (body != null) {
                // LinkMovementMethod is what routes taps to the ClickableSpans; without it the
                // mentions would not respond.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(body, TextView.BufferType.SPANNABLE);
                // After setText with BufferType.SPANNABLE the view holds its own Spannable, so
                // spans added here show without setting the text again.
                Spannable spans = (Spannable) textView.getText();
                for (final Mention mention : mentions) {
                    // the body is the original text, so the original offsets apply
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            showMentionProfile(mention);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Keeps the link click behaviour but draws the mention in the theme
                            // color with no underline.
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            int color = ContextCompat.getColor(getContext(),
                                    R.color.helpful_theme);
                            ds.setColor(color);

                        }
                    };
                    // The span covers the mention text at its offset: offset 6 with mentionText
                    // length 4 gives the range 6 to 10, end exclusive.
                    int spanStartIndex = mention.textOffset();
                    int spanLength = mention.mentionText().length();
                    int spanEndIndex = mention.textOffset() + spanLength;
                    int exclusive = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
                    spans.setSpan(clickableSpan, spanStartIndex, spanEndIndex, exclusive);
                }
            } else {
                textView.setText(text);
            }
            if (StringUtils.isNullOrBlank(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the mentioned contact and opens the profile dialog, using this layout's Context as
     * the dialog's Activity.
     */
    void showMentionProfile(Mention mention) {
        Employee employee2 = HelpfulApplication.getEmployee(mention.contactId());
        Context context = this.getContext();
        Activity contextAsActivity = (Activity) context;
        EmployeeProfileDialog dialog = new EmployeeProfileDialog(contextAsActivity, employee2);
        dialog.show();
    }
}
