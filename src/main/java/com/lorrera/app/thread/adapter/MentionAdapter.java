/*
 * Shows Employee rows in a RecyclerView, one inflated mention_item_view per employee, and passes a
 * tapped row's employee to the MentionClickListener. setEmployees replaces the whole list and
 * redraws every row. Stable ids come from the hash of each employee's id.
 */
package com.lorrera.app.thread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.app.R;
import com.lorrera.app.models.Employee;

import java.util.ArrayList;
import java.util.List;

public class MentionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<Employee> employees = new ArrayList<>();
  private Context context;

  private MentionClickListener listener;

  public MentionAdapter(Context context) {
    this.context = context;
    // Stable ids need getItemId to return the same value for the same employee across setEmployees
    // calls; here that value is the hash of getId().
    setHasStableIds(true);
  }

  public void setEmployees(List<Employee> employees) {
    // The caller's list is kept as is, not copied.
    this.employees = employees;
    notifyDataSetChanged();
  }

  public MentionClickListener getListener() {
    return listener;
  }

  public void setListener(MentionClickListener listener) {
    this.listener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context)
      .inflate(R.layout.mention_item_view, parent, false);
    return new MentionItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final Employee employee = employees.get(position);
    ((MentionItemViewHolder) holder).bind(employee, context, position);

    ((MentionItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The listener is read at tap time, so one set after binding still gets taps; with none
        // set, taps do nothing.
        if (listener != null) {
          listener.onEmployeeSelected(employee);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return employees.size();
  }

  @Override
  public long getItemId(int position) {
    return employees.get(position).getId().hashCode();
  }

  @Override
  public int getItemViewType(int position) {
    // There is a single row type, so every holder is a MentionItemViewHolder, which the cast in
    // onBindViewHolder relies on.
    return 0;
  }
}
