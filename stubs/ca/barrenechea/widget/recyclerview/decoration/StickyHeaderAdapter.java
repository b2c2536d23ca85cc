// Stand-in for header-decor's StickyHeaderAdapter (ca.barrenechea.header-decor, not served on Maven
// Central): only the members this app calls.
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Supplies the headers that {@link StickyHeaderDecoration} draws. Items that share a header id form
 * one section; {@link StickyHeaderDecoration#NO_HEADER_ID} (-1) means the item has no header.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T holder, int position);
}
