// Stand-in for header-decor's StickyHeaderDecoration (ca.barrenechea.header-decor, not served on
// Maven Central): only the members this app calls, as a RecyclerView.ItemDecoration.
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a header above the first item of each section (items with the same header id), and keeps
 * the header of the topmost visible section stuck to the top until the next header pushes it up.
 * With renderInline the header takes its own room above the item; otherwise it is drawn over it.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public static final long NO_HEADER_ID = -1L;

    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();
    private final StickyHeaderAdapter adapter;
    private final boolean renderInline;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter, boolean renderInline) {
        this.adapter = adapter;
        this.renderInline = renderInline;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = 0;
        if (renderInline && position != RecyclerView.NO_POSITION && startsSection(position)) {
            top = getHeader(parent, position).getHeight();
        }
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            View child = parent.getChildAt(layoutPos);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION
                    || adapter.getHeaderId(position) == NO_HEADER_ID
                    || (layoutPos != 0 && !startsSection(position))) {
                continue;
            }
            View header = getHeader(parent, position);
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), getHeaderTop(parent, child, header, position, layoutPos));
            header.draw(canvas);
            canvas.restore();
        }
    }

    private boolean startsSection(int position) {
        long headerId = adapter.getHeaderId(position);
        return headerId != NO_HEADER_ID
                && (position == 0 || adapter.getHeaderId(position - 1) != headerId);
    }

    private int getHeaderTop(RecyclerView parent, View child, View header, int position, int layoutPos) {
        int top = (int) child.getY() - (renderInline ? header.getHeight() : 0);
        if (layoutPos == 0) {
            // The topmost header sticks, until the next section's header reaches its bottom.
            top = Math.max(0, top);
            long headerId = adapter.getHeaderId(position);
            for (int i = 1; i < parent.getChildCount(); i++) {
                View next = parent.getChildAt(i);
                int nextPos = parent.getChildAdapterPosition(next);
                if (nextPos != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPos) != headerId) {
                    if (adapter.getHeaderId(nextPos) != NO_HEADER_ID) {
                        int nextTop = (int) next.getY()
                                - (renderInline ? getHeader(parent, nextPos).getHeight() : 0);
                        top = Math.min(top, nextTop - header.getHeight());
                    }
                    break;
                }
            }
        }
        return top;
    }

    /** The measured and laid out header view for the position's section; one holder per header id. */
    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(headerId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headerCache.put(headerId, holder);
        }
        View header = holder.itemView;
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        header.measure(
                ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), lp.width),
                ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), lp.height));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }
}
