/*
 * Shows GIFs as equal square cells and reports a tapped cell to an optional GifSelectedListener.
 * The cell side is fixed once in the constructor from the display width and applied to each
 * holder's root layout when the holder is created; binding loads the small GIF url with Glide and
 * attaches the tap handler. setGifs replaces the list by reference and redraws everything.
 */
package com.lorrera.app.video.giphy;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.R;

import java.util.ArrayList;
import java.util.List;

public class GiphyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @NonNull
    private final Context context;
    @NonNull
    private List<GiphyGif> gifs = new ArrayList();
    public int itemHeight;
    public int itemWidth;
    private GifSelectedListener selectionListener;

    public GiphyListAdapter(@NonNull Context context2) {
        // Item ids hash each gif id, letting RecyclerView keep cells matched across setGifs.
        setHasStableIds(true);
        this.context = context2;
        computeItemSize();
    }

    public void setGifs(List<GiphyGif> gifs2) {
        gifs = gifs2;
        notifyDataSetChanged();
    }

    // Square cells, three per screen width.
    private void computeItemSize() {
        // Example: a 1080-px-wide display gives 360 x 360 cells.
        Display display = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        this.itemHeight = width / 3;
        this.itemWidth = this.itemHeight;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.gif_image_view)
        ImageView gifImageView;
        @BindView(R.id.root_view)
        RelativeLayout rootView;

        ViewHolder(View itemView, int width, int height) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Overrides the inflated layout size so every cell gets the computed dimensions
            // regardless of the XML.
            ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
            params.height = height;
            params.width = width;
            this.rootView.setLayoutParams(params);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.giphy_list_item, parent, false), this.itemHeight, this.itemWidth);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        final ImageView gifImageView = viewHolder.gifImageView;
        final GiphyGif gif = this.gifs.get(position);
        // A null gif, or one without a small rendition url, skips the image load.
        String gifUrl = gif != null ? gif.getGifUrl() : null;
        if (!(gif == null || gifUrl == null)) {
            Glide.with(this.context).load(gifUrl).apply(new RequestOptions().centerCrop()).into(gifImageView);
        }
        if (gif != null) {
            // The handler reads selectionListener at tap time, so a listener set after binding
            // still gets taps; with none set, taps do nothing.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GiphyListAdapter.this.selectionListener != null) {
                        GiphyListAdapter.this.selectionListener.onGifSelected(gif);
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Reads the id field directly; gifs whose ids share a hash get the same item id.
        return (long) this.gifs.get(position).id.hashCode();
    }

    @Override
    public int getItemCount() {
        return this.gifs.size();
    }

    public GifSelectedListener getSelectionListener() {
        return this.selectionListener;
    }

    public void setSelectionListener(GifSelectedListener selectionListener2) {
        this.selectionListener = selectionListener2;
    }
}
