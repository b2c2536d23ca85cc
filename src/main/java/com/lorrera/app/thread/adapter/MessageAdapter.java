/*
 * Turns a thread's SyncRecord messages into a flat list of ThreadItem rows for a RecyclerView and
 * adds optional ftux, loading, today-banner and new-banner rows around them. Every setter that
 * changes the messages, the thread, a loading flag or the ftux flag calls rebuildItems, which
 * rebuilds the rows from scratch and lets DiffUtil dispatch the changes. Message rows bind to
 * MessageLayout views by id and type name, and bound layouts are remembered so
 * notifyPlayingMessage can reach them. A click on a message layout posts a LinkNotice on the
 * EventBus, and ids queued with addPendingAnimation fade in once.
 */
package com.lorrera.app.thread.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.SyncRecord;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.notices.LinkNotice;
import com.lorrera.app.video.info.ThreadFTUXInfoLayout;
import com.lorrera.app.views.CustomFontTextView;
import com.lorrera.app.views.HelpfulProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

  /**
   * The view-type ints returned by getItemViewType and switched on in onCreateViewHolder.
   */
  private static final class MessageType {

    private static final int VIDEO = 0;
    private static final int TEXT = 1;
    private static final int IMAGE = 2;
    private static final int LOADING = 3;
    private static final int FTUX = 4;
    private static final int TODAY_BANNER = 5;
    private static final int NEW_BANNER = 6;

    /**
     * Only these types carry a real message id: getPlayableMessageId returns only them, and
     * DiffCallback only matches them across rebuilds.
     */
    private static final Set<Integer> PLAYABLE_TYPES = new HashSet<>(Arrays.asList(VIDEO, TEXT, IMAGE));

    /**
     * Gives the type name passed to MessageLayout.bind; LOADING and unlisted values have no case
     * and give null.
     */
    public static String toName(int viewType) {
      String name = null;
      switch (viewType) {
        case VIDEO:
          name = "VIDEO";
          break;
        case TEXT:
          name = "TEXT";
          break;
        case IMAGE:
          name = "IMAGE";
          break;
        case FTUX:
          name = "FTUX";
          break;
        case TODAY_BANNER:
          name = "TODAYBANNER";
          break;
        case NEW_BANNER:
          name = "NEWBANNER";
          break;
      }
      return name;
    }
  }

  /**
   * The ftux row is added only while a thread is set, and the ftux view shows this thread.
   */
  private Bucket thread;
  private final List<ThreadItem> items = new ArrayList<>();

  /**
   * Raw messages in the order given; message positions differ from row positions once banner or
   * loading rows exist.
   */
  private final List<SyncRecord> messages = new ArrayList<>();
  private Animation currentAnimation;
  /**
   * Id of the last item that was faded, so binding the same item again does not restart its fade.
   */
  private String animatedId;

  private boolean loadingPrevious;
  private boolean loadingNext;
  /**
   * Group id of the message that gets the new banner above it; it is taken from the thread only
   * while still blank, so later setThread calls keep the first value.
   */
  private String lastReadId;

  // Keep track of which messages need to be faded
  private Set<String> pendingAnimations = new HashSet<>();

  // Keep track of which layouts have been bound
  private IdentityHashMap<MessageLayout, Boolean> boundLayouts = new IdentityHashMap<>();

  private boolean ftuxEnabled;

  public MessageAdapter() {
    // getItemId hashes each row's string id, so a row keeps its id through rebuilds.
    setHasStableIds(true);
  }

  public void setMessages(@NonNull List<SyncRecord> messages) {
    // Copied into the adapter's own list, so later changes to the caller's list do not reach the
    // rows until setMessages is called again.
    this.messages.clear();
    this.messages.addAll(messages);
    rebuildItems();
  }

  public void addPendingAnimation(@NonNull String messageId) {
    pendingAnimations.add(messageId);
  }

  public void setLoadingPrevious(boolean loading) {
    // Rebuilds only when the value really changes, which avoids a diff each time the same value is
    // set.
    if (loadingPrevious != loading) {
      this.loadingPrevious = loading;
      rebuildItems();
    }
  }

  public void setLoadingNext(boolean loading) {
    if (loadingNext != loading) {
      this.loadingNext = loading;
      rebuildItems();
    }
  }

  public void setThread(Bucket thread) {
    this.thread = thread;
    // While lastReadId is blank, thread must be non-null, because getOldestUnwatchedId is called
    // on it.
    if (StringUtils.isNullOrBlank(lastReadId)) {
      lastReadId = thread.getOldestUnwatchedId();
    }
    rebuildItems();
  }

  public boolean hasMessages() {
    return !messages.isEmpty();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
    // Message layouts use this adapter as their click listener; loading, ftux and banner views get
    // none.
    switch (viewType) {
      case MessageType.IMAGE:
        view = MessageLayout.createImageLayout(parent);
        view.setOnClickListener(this);
        break;
      case MessageType.LOADING:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_layout_loading, parent, false);
        break;
      case MessageType.TEXT:
        view = MessageLayout.createTextLayout(parent);
        view.setOnClickListener(this);
        break;
      case MessageType.FTUX:
        view = new ThreadFTUXInfoLayout(parent.getContext());
        break;
      case MessageType.TODAY_BANNER:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_layout_today, parent, false);
        break;
      case MessageType.NEW_BANNER:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_layout_new_video, parent, false);
        break;
      // Unknown view types fall through to the video layout.
      case MessageType.VIDEO:
      default:
        view = MessageLayout.createVideoLayout(parent);
        view.setOnClickListener(this);
        break;
    }

    return new MessageViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Bind type
    if (holder.itemView instanceof MessageLayout) {
      MessageLayout layout = (MessageLayout) holder.itemView;
      ThreadItem item = items.get(position);
      String type = MessageType.toName(item.getViewType());

      boundLayouts.put(layout, Boolean.TRUE);
      layout.bind(item.getId(), type, false);

    } else if (!(holder.itemView instanceof ThreadFTUXInfoLayout) && (holder.itemView instanceof HelpfulProgressView
        ||  holder.itemView instanceof CustomFontTextView ||    holder.itemView instanceof LinearLayout)) {
      Logger.infoObject(this, "View does not require data binding to customize", new Object[0]);
    } else if (holder.itemView instanceof ThreadFTUXInfoLayout) {
      ((ThreadFTUXInfoLayout)holder.itemView).showConversation(thread);

    } else {
      Logger.formatMessage(this, "Couldn't bind unknown view holder");
    }

    // Handle fade in
    ThreadItem item = items.get(position);
    // Only the last row fades, and only if its id was queued; removing the id limits the fade to
    // once per queueing.
    boolean isLastMessage = position == items.size() - 1;
    boolean isBubble = getItemViewType(position) != MessageType.LOADING;
    String itemId = item.getId();
    if (isLastMessage && isBubble && pendingAnimations.contains(itemId)) {
      pendingAnimations.remove(itemId);
      View view = holder.itemView;
      if (view != null) {
        animateFadeIn(view, itemId);
      }
    } else {
      // Recycled views may keep an alpha from an earlier fade, so every other bind makes the view
      // fully opaque.
      View view = holder.itemView;
      if (view != null) {
        view.setAlpha(1f);
      }
    }
  }

  private void animateFadeIn(final View view, final String id) {
    if (animatedId != null && animatedId.equals(id)) {
      return;
    }

    // Cancel existing animation
    if (currentAnimation != null) {
      // Only one fade runs at a time, so a new fade cancels the running one.
      currentAnimation.cancel();
    }

    // Set animation id so that we don't fade the same thing twice
    animatedId = id;

    // Start out alpha of 0
    view.setAlpha(0f);

    // The fade starts 500 ms after startAnimation and lasts 500 ms, so it ends about one second
    // after the call.
    final long duration = 500l;
    final long delay = 500l;

    // Start alpha animation
    AlphaAnimation animation = new AlphaAnimation(0f, 1f);
    animation.setDuration(duration);
    animation.setStartOffset(delay);

    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // no-op
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Restores full opacity and clears currentAnimation so that the next fade has nothing to
        // cancel.
        view.setAlpha(1f);
        currentAnimation = null;
      }
      @Override public void onAnimationRepeat(Animation animation) { }
    });

    view.startAnimation(animation);
    currentAnimation = animation;
  }

  @Override
  public void onClick(View view) {
    if (view instanceof MessageLayout) {
      MessageLayout messageLayout = (MessageLayout) view;
      // The notice carries the id returned by the layout's getMessageId.
      EventBus.getInstance().post(new LinkNotice(messageLayout.getMessageId()));
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Counts raw messages, not rows, so it falls short of getItemCount by the number of banner and
   * loading rows.
   */
  public int getMessageCount() {
    return messages.size();
  }

  public String getMessageId(int position) {
    // Indexes the raw message list, not the rows, and returns the group id; it returns null when
    // the position is at or past the message count.
    if (messages.size() > position) {
      SyncRecord message = messages.get(position);
      if (message != null) {
        return message.getGroupId();
      }
    }
    return null;
  }

  @Override
  public long getItemId(int position) {
    // Banner and loading rows use fixed ids such as "todayBanner", so each of them also keeps one
    // stable id.
    return items.get(position).getId().hashCode();
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getViewType();
  }

  @Nullable
  public String getPlayableMessageId(int position) {
    String messageId = null;
    // Positions out of range, including negative ones, give null instead of throwing.
    if (position > -1 && items.size() > position) {
      ThreadItem item = items.get(position);
      if (MessageType.PLAYABLE_TYPES.contains(item.getViewType())) {
        messageId = item.getId();
      }
    }

    return messageId;
  }

  @Nullable
  public String findNearestPlayableMessageId(int position) {
    String messageId = getPlayableMessageId(position);

    // Checks position, then +1, -1, +2 and -2, and keeps the first playable id; e.g. with a banner
    // at 3 and messages at 2 and 4, position 3 yields the id at 4.
    for (int offset = 1; offset <= 2; offset++) {
      if (messageId == null) {
        messageId = getPlayableMessageId(position + offset);
      }

      if (messageId == null) {
        messageId = getPlayableMessageId(position - offset);
      }
    }

    return messageId;
  }

  public int indexOfItem(String messageId) {
    // Linear scan by string id that returns the first match or -1; fixed ids such as "newBanner"
    // can match too.
    for (int i = 0; i < items.size(); i++) {
      ThreadItem threadItem = items.get(i);
      if (threadItem.getId().equals(messageId)) {
        return i;
      }
    }

    return -1;
  }

  private void rebuildItems() {
    // The old rows are copied before the list is cleared so that DiffUtil can compare old and new.
    List<ThreadItem> oldItems = new ArrayList<>(items);

    items.clear();

    // Rows are ordered as ftux, loading-previous, messages with their banners, then loading-next.
    if (thread != null) {
      if (ftuxEnabled) {
        items.add(ThreadItem.builder().setId("ftux").setViewType(MessageType.FTUX).build());
      }
    }
    if (loadingPrevious) {
      items.add(ThreadItem.builder().setId("loading-previous").setViewType(MessageType.LOADING).build());
    }

    // Only the first message created today gets the today banner above it; if no message is from
    // today, there is no banner.
    boolean shouldShowTodayBanner = true;
    for (SyncRecord message : messages) {
      // One second before midnight is the bound because isAfter is strict, so a message at exactly
      // midnight counts as today.
      if (shouldShowTodayBanner && message.getCreatedAt().isAfter(DateTime.now().withTimeAtStartOfDay().minusSeconds(1))) {
        items.add(ThreadItem.builder().setId("todayBanner").setViewType(MessageType.TODAY_BANNER).build());
        shouldShowTodayBanner = false;
      }

      // The new banner goes above the message whose group id equals lastReadId; if no message
      // matches, no new banner appears.
      if (message.getGroupId().equals(lastReadId)) {
        items.add(ThreadItem.builder().setId("newBanner").setViewType(MessageType.NEW_BANNER).build());
      }

      // The row id is the group id, while the view type is parsed from the text of getMessageId.
      items.add(ThreadItem.builder().setId(message.getGroupId()).setViewType(parseMessageType(message.getMessageId())).build());
    }

    if (loadingNext) {
      items.add(ThreadItem.builder().setId("loading-next").setViewType(MessageType.LOADING).build());
    }

    DiffUtil.Callback diffCallback = new DiffCallback(oldItems, items);
    // Dispatches insert, remove and move events to this adapter instead of a full redraw.
    DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this);
  }

  private static class DiffCallback extends DiffUtil.Callback {

    private final List<ThreadItem> oldItems;
    private final List<ThreadItem> newItems;

    DiffCallback(List<ThreadItem> oldItems, List<ThreadItem> newItems) {
      this.oldItems = oldItems;
      this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
      return oldItems.size();
    }

    @Override
    public int getNewListSize() {
      return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      ThreadItem oldItem = oldItems.get(oldItemPosition);
      ThreadItem newItem = newItems.get(newItemPosition);
      // Non-playable rows are never matched, so each rebuild removes and reinserts them, while
      // message rows match by id.
      return MessageType.PLAYABLE_TYPES.contains(oldItem.getViewType()) && oldItem.getId().equals(newItem.getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      // Contents count as equal exactly when the items match, so a matched message row is never
      // reported as changed.
      return areItemsTheSame(oldItemPosition, newItemPosition);
    }
  }

  private static int parseMessageType(String messageType) {
    // The first matching keyword wins, checked in the order video, text, image; e.g. "text-image"
    // maps to TEXT, and a string with none of the keywords logs and stays VIDEO.
    int type = MessageType.VIDEO;

    // Map type string to view type
    if (messageType.contains("video")) {
      type = MessageType.VIDEO;

    } else if (messageType.contains("text")) {
      type = MessageType.TEXT;

    } else if (messageType.contains("image")) {
      type = MessageType.IMAGE;

    } else {
      Logger.countPlaceholders("Returning default type");
    }

    return type;
  }

  public void notifyPlayingMessage(String messageId) {
    if (messageId != null) {
      // Calls pauseIfDifferent on every layout ever bound, matched by identity; an exception from
      // one layout is logged, and the rest still get the call.
      for (MessageLayout messageLayout : boundLayouts.keySet()) {
        try {
          messageLayout.pauseIfDifferent(messageId);
        } catch (Exception e) {
          Logger.error("Error onNotifyPlayingMessage " + messageId, e);
        }
      }
    }
  }

  public void setFtuxEnabled(boolean ftuxEnabled) {
    // Rebuilds only on a change; the ftux row also needs a thread set before it appears.
    if (this.ftuxEnabled != ftuxEnabled) {
      this.ftuxEnabled = ftuxEnabled;
      rebuildItems();
    }
  }
}
