/*
 * Feeds a RecyclerView with saved messages and narrows them by a search query. setVideos replaces
 * the full list. filter either clears the query, so getVisibleItems returns the full list, or
 * rebuilds filteredVideos; both paths notify the view and post a CountEvent on the event bus.
 * getItemCount and onBindViewHolder read the same visible list, so they stay consistent.
 */
package com.lorrera.app.saves;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.connector.event.CountEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.SearchUtils;
import com.lorrera.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SavesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = -2;

    /**
     * The list passed to setVideos is kept by reference, not copied, so later changes to the
     * caller's list show up on the next refresh.
     */
    private List<Message> videos = new ArrayList<>();
    private final List<Message> filteredVideos = new ArrayList<>();

    private String query;

    public void setVideos(List<Message> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void filter(String query) {
        this.query = query;
        // A blank query resets to the unfiltered list and reports a count of 0, not the full size.
        if (StringUtils.isNullOrBlank(query.trim())) {
            this.query = null;
            notifyDataSetChanged();
            EventBus.getInstance().post(new CountEvent(query, 0));
        } else {
            filteredVideos.clear();
            for (Message message : videos) {
                Employee employee = HelpfulApplication.getEmployee(message.getOwnerContactId());
                boolean isMatch = true;
                // Messages whose owner employee is unknown stay in as matches, since isMatch
                // starts true and is narrowed only here.
                if (employee != null) {
                    // Every word of the query must match a name prefix or the keywords.
                    for (String token : query.split(" ")) {
                        // Pattern.quote makes the token literal, and \b requires it to begin at a
                        // word boundary, ignoring case. The keyword check instead uses
                        // String.contains, a case-sensitive substring test on the transcript
                        // keywords.
                        Pattern pattern = Pattern.compile("\\b" + Pattern.quote(token) + ".*", Pattern.CASE_INSENSITIVE);
                        isMatch = isMatch && (SearchUtils.matchesPattern(pattern, employee.getFirstname())
                                || SearchUtils.matchesPattern(pattern, employee.getLastname())
                                || message.getTranscriptKeywords().contains(token));
                    }
                }
                if (isMatch) {
                    filteredVideos.add(message);
                }
            }
            notifyDataSetChanged();
            EventBus.getInstance().post(new CountEvent(query, filteredVideos.size()));
        }
    }

    private List<Message> getVisibleItems() {
        return query == null ? videos : filteredVideos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saves_item, parent, false);
                return new SavesViewHolder(view);

            default:
                throw new RuntimeException("Unsupported recycler view type!");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<Message> list = getVisibleItems();
        // Rows are bound only when the visible list is non-empty; the header branch counts the
        // full list, not the filtered one.
        if (holder instanceof SavesHeaderHolder) {
            ((SavesHeaderHolder) holder).bindCount(videos.size());
        } else if (holder instanceof SavesViewHolder && list.size() > 0) {
            ((SavesViewHolder) holder).bind(list.get(position), position == list.size() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return getVisibleItems().size();
    }
}
