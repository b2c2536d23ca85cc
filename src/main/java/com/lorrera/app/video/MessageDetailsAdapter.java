/*
 * Feeds a RecyclerView with one header row followed by one row per employee, each row showing a
 * name, a round avatar and up to three reaction icons. setData swaps in the employees, a reactions
 * map keyed by employee id, the known reaction types and the Message handed to the header, then
 * redraws everything. Position 0 maps to the header and position n to employees.get(n - 1), a rule
 * shared by onCreateViewHolder, onBindViewHolder, getItemCount, getItemId and getItemViewType.
 * Tapping a row posts an EmployeeEvent on the shared EventBus.
 */
package com.lorrera.app.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.R;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.MediaReaction;
import com.lorrera.app.models.MediaReactionType;
import com.lorrera.app.video.info.EmployeeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ROW = 1;
    private List<Employee> employees = new ArrayList();
    /**
     * Keyed by Employee.getId(); an employee with no entry gets an empty reaction list and all
     * three icons hidden.
     */
    private Map<String, List<MediaReaction>> reactionsByUser = new HashMap();
    private List<MediaReactionType> reactionTypes = new ArrayList();
    private Context context;
    /**
     * Passed unchanged to the header holder's bind and never read by the rows.
     */
    private Message listener;

    public MessageDetailsAdapter(Context context2) {
        context = context2;
        // Ids come from getItemId, so RecyclerView can match rows by employee rather than by
        // position across notifyDataSetChanged.
        setHasStableIds(true);
    }

    /**
     * Keeps the four arguments by reference, not as copies, so later changes to the caller's
     * collections appear on the next bind; notifyDataSetChanged then rebinds every row, header
     * included.
     */
    public void setData(List<Employee> employees2, Map<String, List<MediaReaction>> reactionsByUser2, List<MediaReactionType> reactionTypes2, Message listener2) {
        reactionTypes = reactionTypes2;
        listener = listener2;
        employees = employees2;
        reactionsByUser = reactionsByUser2;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ROW gets the header layout.
        if (viewType == TYPE_ROW) {
            return new MessageDetailsRowViewHolder(LayoutInflater.from(context).inflate(R.layout.message_detail_row_layout, parent, false));
        }
        return new MessageDetailsHeaderRowViewHolder(LayoutInflater.from(context).inflate(R.layout.message_detail_header_row_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int unadjustedPos) {
        final Employee employee;
        // Position 0 is the header row; employees start at position 1.
        if (unadjustedPos > 0) {
            employee = employees.get(unadjustedPos - 1);
            // A null entry returns without touching the holder, so a recycled row keeps whatever
            // it last showed.
            if (employee != null) {
                MessageDetailsRowViewHolder rowViewHolder = (MessageDetailsRowViewHolder) holder;
                rowViewHolder.viewerNameView.setText(employee.getFullNameEmailOrPhone());
                Glide.with(context).load(employee.getLarge_pictureUrl()).apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).centerCrop().circleCrop()).into(rowViewHolder.viewerImageView);
                List<MediaReaction> current = reactionsByUser.get(employee.getId());
                if (current == null) {
                    current = new ArrayList<>();
                } else {
                    // A copy: a bind before the reaction types arrive must not drop the stored reactions.
                    current = new ArrayList<>(current);
                }
                // Drop reactions whose type is not among the known reaction types.
                for (int j = 0; j < current.size(); j++) {
                    boolean found = false;
                    Iterator it = reactionTypes.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (((MediaReactionType) it.next()).type().equals(current.get(j).type())) {
                                found = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // After a removal, j-- keeps the index on the element that slid into slot j;
                    // for [A, X, B] with X unknown, X is removed at j=1, j steps back to 0, and
                    // the loop increment lands on B at index 1.
                    if (!found) {
                        current.remove(j);
                        j--;
                    }
                }
                // Only the first three surviving reactions are shown; unused slots are set to GONE
                // so they take no space, e.g. two reactions fill views 1 and 2 and hide view 3.
                List<ImageView> reactionViews = Arrays.asList(new ImageView[]{rowViewHolder.reactionView1, rowViewHolder.reactionView2, rowViewHolder.reactionView3});
                for (int i = 0; i < 3; i++) {
                    ImageView imageView = reactionViews.get(i);
                    if (current.size() > i) {
                        final MediaReaction reactionData = current.get(i);
                        imageView.setVisibility(View.VISIBLE);
                        // Searches the types again to find the icon url for this reaction.
                        MediaReactionType reactionType = null;
                        Iterator it2 = reactionTypes.iterator();
                        while (it2.hasNext()) {
                            MediaReactionType candidate = (MediaReactionType) it2.next();
                            if (candidate.type().equals(reactionData.type())) {
                                reactionType = candidate;
                                break;
                            }
                        }
                        if (reactionType != null) {
                            Glide.with(context).load(reactionType.url()).into(imageView);
                        }
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
                // The listener captures this bind's employee, and each rebind replaces it, so a
                // recycled row posts the employee it currently shows.
                rowViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getInstance().post(new EmployeeEvent(employee));
                    }
                });
                return;
            }
            return;
        }
        ((MessageDetailsHeaderRowViewHolder) holder).bind(listener, context);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header; an empty employee list still yields a count of 1.
        return employees.size() + 1;
    }

    @Override
    public long getItemId(int unadjustedPos) {
        // The header gets -1; rows use the hash of the employee id, and a null employee gets 0.
        if (unadjustedPos == 0) {
            return -1L;
        }
        Employee employee = employees.get(unadjustedPos - 1);
        return employee != null ? (long) employee.getId().hashCode() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ROW;
    }
}
