/*
 * Feeds a RecyclerView with conversation rows built from buckets and keeps two lists: allItems
 * holds every loaded row, and items holds the rows on screen. loadBuckets drops hidden and
 * repeated buckets on an IO thread and wraps each remaining bucket in a ConversationItem. On the
 * main thread it then hands the result to updateItems and posts a CloseEvent. With no filter,
 * updateItems diffs old and new rows by title so the list animates. While a filter is active,
 * updateItems only refreshes allItems, and filter later rebuilds items from allItems and redraws
 * the whole list.
 */
package com.lorrera.app.connector;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrera.app.R;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.connector.event.CloseEvent;
import com.lorrera.app.connector.event.DeleteEvent;
import com.lorrera.app.connector.event.OpenEvent;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.UpdateLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ConnectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Caps the view type: a bucket with 7 members gets type min(4, 7) = 4, so every row of four or
    * more members shares one layout size.
    */
   private static final int MAX_VISIBLE_CHILDREN = 4;
   /**
    * Rows on screen; getItemCount, getItem and the diff in updateItems all read this list.
    */
   private List<ConversationItem> items;
   /**
    * Every row from the last load, kept so that filter can rebuild items without reloading
    * buckets.
    */
   private List<ConversationItem> allItems;
   /**
    * An empty string means no filter; updateItems checks this to choose between diffing and only
    * refreshing allItems.
    */
   private String filterText;

   public ConnectorAdapter() {
      this.items = new ArrayList();
      this.allItems = new ArrayList();
      this.filterText = "";
      // Ids come from getItemId, which hashes the title, so a row keeps its id across reloads as
      // long as its title is unchanged.
      this.setHasStableIds(true);
   }

   @Override
   public int getItemViewType(int position) {
      return Math.min(MAX_VISIBLE_CHILDREN, this.getItem(position).getBucket().getMembers().size());
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      UpdateLayout layout = (UpdateLayout)LayoutInflater.from(parent.getContext()).inflate(com.lorrera.app.R.layout.update_layout, parent, false);
      // The view type is the capped member count, so the inflated layout is sized for that many
      // members.
      layout.setSize(viewType);
      return new UpdateViewHolder(layout);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if(holder instanceof UpdateViewHolder) {
         ((UpdateViewHolder)holder).bind(this.getItem(position));
      } else {
         throw new RuntimeException(this.getClass().getSimpleName() + " does not implement " + holder.getClass().getSimpleName());
      }
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public long getItemId(int position) {
      // Title hash as the stable id; this stays consistent with areItemsTheSame in updateItems,
      // which also matches rows by title.
      return (long)this.getItem(position).getTitle().hashCode();
   }

   private ConversationItem getItem(int position) {
      return (ConversationItem)this.items.get(position);
   }

   public Subscription loadBuckets(@NonNull Context context, final List<Bucket> buckets) {
      // just(context) only carries the context into map, and the subscribeOn below runs that
      // parsing on the IO scheduler.
      return Observable.just(context).map(new Func1<Context, List<ConversationItem>>() {
         @Override
         public List<ConversationItem> call(Context context1) {
            String currentUserId = PreferenceUtils.getCurrentUserId(context1);
            // Ids already turned into rows; a bucket id seen again later in the list is dropped,
            // so the first occurrence wins.
            HashSet<String> addedBuckets = new HashSet();
            // Hidden buckets are removed before the loop, so a bucket that is neither one-on-one
            // nor a group, or has no members, never becomes a row.
            ArrayList arrayBuckets = ConnectorAdapter.this.filterHidden(buckets);
            ArrayList conversationItems = new ArrayList(arrayBuckets.size());
            Iterator bucketIterator = arrayBuckets.iterator();

            while(bucketIterator.hasNext()) {
               Bucket bucket = (Bucket)bucketIterator.next();
               // skip this particular bucket once it has a message id, and skip duplicates
               if((!bucket.getId().equals("4028808d5beb1201015beb618e820015") || !bucket.hasNoMsgId()) && !addedBuckets.contains(bucket.getId())) {
                  conversationItems.add(ConversationItem.create(context1, currentUserId, bucket));
                  addedBuckets.add(bucket.getId());
               }
            }

            return conversationItems;
         }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSubscriber(this, "Parsing buckets") {
         @Override
         public void onNext(Object o) {
            this.handleBuckets((List)o);
         }

         public void handleBuckets(List<ConversationItem> conversations) {
            super.onNext(conversations);
            ConnectorAdapter.this.updateItems(conversations);
            // Posted only after updateItems has run, so listeners receive it with the new rows
            // already in place.
            EventBus.getInstance().post(new CloseEvent());
         }
      });
   }

   @NonNull
   private ArrayList<Bucket> filterHidden(List<Bucket> buckets) {
      ArrayList filteredBuckets = new ArrayList();
      Iterator bucketIterator = buckets.iterator();

      while(bucketIterator.hasNext()) {
         Bucket bucket = (Bucket)bucketIterator.next();
         if(!isHidden(bucket)) {
            filteredBuckets.add(bucket);
         }
      }

      return filteredBuckets;
   }

   public void filter(String text) {
      // Null or blank text clears the filter and shows every loaded row in load order.
      if(StringUtils.isNullOrBlank(text)) {
         this.filterText = "";
         this.setItems(new Collection[]{this.allItems});
      } else {
         this.filterText = text;
         List<ConversationItem> helpfuls = new ArrayList();
         List<ConversationItem> groups = new ArrayList();
         List<ConversationItem> employees = new ArrayList();
         Iterator itemIterator = this.allItems.iterator();

         while(itemIterator.hasNext()) {
            ConversationItem item = (ConversationItem)itemIterator.next();
            String itemId = item.getId().toLowerCase();
            String itemKey = item.getKey().toLowerCase();
            // Both sides are lowercased, so "ANN" matches an id or key containing "ann", and a
            // match on either field is enough.
            String filterText = text.toLowerCase();
            if(itemId.contains(filterText) || itemKey.contains(filterText)) {
               // Group is checked before helpful, so an item that is both lands in groups.
               if(item.isGroup()) {
                  groups.add(item);
               } else if(item.isHelpful()) {
                  helpfuls.add(item);
               } else {
                  employees.add(item);
               }
            }
         }

         // Order of the shown list: helpful items first, then groups, then the rest, each keeping
         // its order from allItems.
         this.setItems(new Collection[]{helpfuls, groups, employees});
      }

      // Both branches replace items wholesale, so the whole list is redrawn instead of diffed.
      this.notifyDataSetChanged();
   }

   /**
    * Clears items and then appends each collection in argument order. Passing allItems is fine
    * because clear acts on items, a separate list.
    */
   private void setItems(Collection<ConversationItem>... items) {
      this.items.clear();

      for(int index = 0; index < items.length; ++index) {
         Collection<ConversationItem> collection = items[index];
         this.items.addAll(collection);
      }

   }

   private void updateItems(List<ConversationItem> newItems) {
      // While a filter is active, only the backing list is refreshed; the rows on screen change at
      // the next filter call.
      if(!this.filterText.isEmpty()) {
         this.allItems.clear();
         this.allItems.addAll(newItems);
      } else {
         // match old and new rows by title; DiffUtil turns the two lists into changes, moves,
         // inserts and removals in an order that RecyclerView can replay
         final List<ConversationItem> oldItems = new ArrayList(this.items);
         // oldItems is copied from items first, because setItems clears and refills that same list
         // and the diff callback still needs the old rows.
         this.setItems(new Collection[]{newItems});
         DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
               return oldItems.size();
            }

            @Override
            public int getNewListSize() {
               return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
               return oldItems.get(oldPosition).getTitle().equals(newItems.get(newPosition).getTitle());
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
               // Relies on ConversationItem.equals, so a row whose title is unchanged but whose
               // content differs is reported as changed in place.
               return oldItems.get(oldPosition).equals(newItems.get(newPosition));
            }
         }).dispatchUpdatesTo(this);

         // allItems mirrors the freshly shown, unfiltered list, so a later filter starts from the
         // new rows.
         this.allItems.clear();
         this.allItems.addAll(this.items);
      }

   }

   private static boolean isHidden(Bucket bucket) {
      // && binds tighter than ||, so a bucket is hidden when it is neither one-on-one nor a group,
      // or when it has no members; for example, a group with 0 members is hidden.
      return !bucket.isOneOnOne() && !bucket.isGroup() || bucket.getMembers().isEmpty();
   }

   /**
    * ButterKnife.bind wires new_group_button to clickedNewGroupButton, which posts an OpenEvent on
    * the bus.
    */
   static class UpdateHeaderViewHolder extends RecyclerView.ViewHolder {
      @OnClick({R.id.new_group_button})
      void clickedNewGroupButton() {
         EventBus.getInstance().post(new OpenEvent());
      }

      private UpdateHeaderViewHolder(View itemView) {
         super(itemView);
         ButterKnife.bind(this, itemView);
      }
   }

   private static class UpdateViewHolder extends RecyclerView.ViewHolder {
      private final UpdateLayout layout;

      private UpdateViewHolder(UpdateLayout itemView) {
         super(itemView);
         this.layout = itemView;
      }

      /**
       * Runs on every bind, so the long-click listener is replaced each time and always refers to
       * the row's current item.
       */
      public void bind(final ConversationItem item) {
         this.layout.onThreadEvent(item);
         this.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               EventBus.getInstance().post(new DeleteEvent(item));
               // Returning false leaves the long click unconsumed, so the view's own long-click
               // handling still runs after DeleteEvent is posted.
               return false;
            }
         });
      }
   }
}
