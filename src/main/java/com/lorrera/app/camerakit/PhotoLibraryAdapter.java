/*
 * Backs a three-column grid of device media. The constructor reads MediaStore rows into
 * GalleryItems, sorts them newest first and keeps at most MAX_ITEMS. getView then maps each
 * position to one of three cell kinds: transparent leading cells below getColumnCount, then the
 * items, then black filler cells that getCount adds to finish the last row and to reach screen
 * height. Every size comes from the default display, so getCount and getView derive the same
 * leading-cell count. Tapping a cell posts LibraryClosedEvent and ItemSelectedEvent on the shared
 * EventBus.
 */
package com.lorrera.app.camerakit;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.R;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.LibraryClosedEvent;
import com.lorrera.app.Logger;
import com.lorrera.app.media.MediaFile;
import com.lorrera.app.utils.DisplayUtils;
import com.lorrera.app.utils.PermissionUtils;
import com.lorrera.app.views.CustomFontTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class PhotoLibraryAdapter extends BaseAdapter {

    /**
     * Added as a base to the leading-cell count in getColumnCount; at 0 it leaves the count
     * unchanged.
     */
    public static final int NONE = 0;
    public static final int COLUMN_COUNT = 3;
    /**
     * Upper bound on items kept after sorting, so the oldest media beyond it are dropped.
     */
    public static final int MAX_ITEMS = 1000;
    /**
     * Cell-sized placeholders built once in the constructor and shared by every cell.
     */
    private Drawable blackDrawable;
    private Drawable transparentDrawable;
    /**
     * Weak, so the adapter does not keep a cell alive; set in getView for position 4 and read
     * through getCachedView.
     */
    private WeakReference<View> cachedView;

    /**
     * Despite the name, returns the number of transparent leading cells: the number of whole rows
     * of 1.5-times-tall cells that fit in 60% of the screen height, times COLUMN_COUNT. On a
     * 1080x1920 display, startFrom is 1152 and cellSize is (1080/3)*1.5 = 540; 1152/540 gives 2
     * rows, so 6 cells.
     */
    public static int getColumnCount(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int size_x = size.x;
        int size_y = size.y;
        int startFrom = (int) (size_y * 0.6f);
        int cellSize = (int) (1. * (size_x / 3) * 1.5f);
        int rowsCount = NONE + ((int) (startFrom / cellSize)) * COLUMN_COUNT;
        return rowsCount;
    }

    /**
     * Screen height minus the rows of leading cells and a further 100dp. On a 1080x1920 display,
     * 1152/540 = 2, then 2*3/3.0 = 2, so 1080px is removed, leaving 840px minus 100dp in pixels.
     */
    public static int getBottomSpace(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int size_x = size.x;
        int size_y = size.y;
        int bottomHeight = (int) (size_y * 0.6f);
        int cellHeight = (int) (1. * (size_x / COLUMN_COUNT) * 1.5f);
        int bottomHeightPx = (int) (cellHeight * Math.ceil(bottomHeight / cellHeight * COLUMN_COUNT / 3.0f));
        final int moveDownPx = DisplayUtils.dpToPx(context, 100);
        return size_y - bottomHeightPx - moveDownPx;
    }

    /**
     * Multiplies the cell height by the leading-cell count that getColumnCount computes; on a
     * 1080x1920 display that is 540 * 6 = 3240.
     */
    public static int getGridHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int size_x = size.x;
        int size_y = size.y;
        int bottomHeight = (int) (size_y * 0.6f);
        int cellHeight = (int) (1. * (size_x / COLUMN_COUNT) * 1.5f);
        return cellHeight * (bottomHeight / cellHeight * COLUMN_COUNT);
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int size_x = size.x;

        return size_x;
    }

    private int getScreenHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int size_y = size.y;
        return size_y;
    }


    /**
     * One third of the screen width, converted from pixels to dp; getCount measures rows in these
     * units.
     */
    public int getCellSize() {
        return DisplayUtils.pxToDp(context, getScreenWidth() / COLUMN_COUNT);
    }

    public int getDoubleCellSize() {
        return DisplayUtils.pxToDp(context, getCellSize() * 2);
    }

    private Context context;
    private List<GalleryItem> items = new ArrayList<>();

    /**
     * Runs the MediaStore queries and bitmap allocation on whichever thread builds the adapter;
     * videos are added before images, and the sort then reorders them together.
     */
    public PhotoLibraryAdapter(Context context) {
        this.context = context;

        items.addAll(queryVideos());
        items.addAll(queryImages());

        // Comparing o2 with o1 puts the newest date first; both factories take the date from the
        // row's DATE_ADDED.
        Collections.sort(items, new Comparator<GalleryItem>() {
            @Override
            public int compare(GalleryItem o1, GalleryItem o2) {
                return o2.getDate().compareTo(o1.getDate());
            }
        });

        // subList gives a view over the sorted list, so 1500 items are cut to positions 0 to 999.
        items = items.subList(0, Math.min(MAX_ITEMS, items.size()));

        int screenWidth = getScreenWidth();
        // A square bitmap one column wide, filled with opaque black; it fills the filler cells and
        // shows while thumbnails load.
        Bitmap bitmap = Bitmap.createBitmap(screenWidth / COLUMN_COUNT, screenWidth / COLUMN_COUNT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        blackDrawable = new BitmapDrawable(this.context.getResources(), bitmap);

        Bitmap transparentBitmap = Bitmap.createBitmap(screenWidth / COLUMN_COUNT, screenWidth / COLUMN_COUNT, Bitmap.Config.ARGB_8888);
        // Color.alpha(0) is 0, and color 0 is fully transparent, so the leading cells show
        // whatever lies behind the grid.
        transparentBitmap.eraseColor(Color.alpha(0));
        transparentDrawable = new BitmapDrawable(this.context.getResources(), transparentBitmap);
    }

    /**
     * Total is the leading cells, plus the items, plus padding to finish the last row. With 6
     * leading cells and 10 items, padding is (3 - 1) % 3 = 2, giving 18; the outer % 3 makes
     * padding 0 when the items already fill whole rows.
     */
    @Override
    public int getCount() {
        int number_of_empty_cells_beginning = getColumnCount(context);
        int number_of_empty_cells_ending = 0;
        int number_of_cells_to_fill_screen_from_left;
        number_of_cells_to_fill_screen_from_left = (COLUMN_COUNT - (items.size() % COLUMN_COUNT)) % COLUMN_COUNT;
        number_of_empty_cells_ending = number_of_cells_to_fill_screen_from_left;
        int total = number_of_empty_cells_beginning + items.size() + number_of_empty_cells_ending;

        // Screen height in dp minus total / COLUMN_COUNT rows, each counted as getCellSize tall.
        // At density 3 on a 1080x1920 display, the screen is 640dp and a cell 120dp.
        int current_height = DisplayUtils.pxToDp(context, getScreenHeight()) - (total / COLUMN_COUNT * getCellSize());
        int extra_rows = 0;
        // Adds rows only when the existing rows fall short: enough to cover the gap, plus one.
        // With 2 items there are 9 cells in 3 rows, so 640 - 360 = 280; ceil(280/120) = 3, plus 1
        // gives 4 rows, which is 12 cells and 21 in total.
        if (current_height > 0) {
            extra_rows = (((int) Math.ceil(1.f * current_height / getCellSize())) + 1) * COLUMN_COUNT;
        }
        total += extra_rows;

        return total;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Only two ids: 1 for leading cells and 2 for all other cells, so ids do not identify items.
     */
    @Override
    public long getItemId(int position) {
        if (position < getColumnCount(context)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Returns the view last bound at position 4, or null if none was bound or it has been
     * collected.
     */
    @Nullable
    public View getCachedView() {
        return cachedView != null ? cachedView.get() : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recomputed from the display on each call with the same formula getCount uses, so
        // positions map to the same items.
        int number_of_empty_cells_beginning = getColumnCount(context);


        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled cell keeps its previous state, so each branch below sets visibility,
        // background and image again.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.photo_library_layout_cell, null);
        }

        if (position == 4) {
            cachedView = new WeakReference<>(convertView);
        }

        int size = getScreenWidth() / COLUMN_COUNT;
        // One column wide and 1.5 times as tall; a 1080px screen gives 360x540 cells.
        convertView.setLayoutParams(new AbsListView.LayoutParams(size, (int) (1.f * size * (3.f / 2.f))));

        View cellBorderView = convertView.findViewById(R.id.cell_border);
        ImageView thumbnailView = (ImageView) convertView
                .findViewById(R.id.thumbnail);
        CustomFontTextView videoTime = (CustomFontTextView) convertView
                .findViewById(R.id.video_time);

        GalleryItem selected;
        Logger.info("^^^ number_of_empty_cells_beginning {}, position {}, images size {}",
                number_of_empty_cells_beginning, position, items.size());
        // selected is null for leading and trailing filler positions; otherwise the position is
        // shifted by the leading count, so with 6 leading cells, position 6 is items.get(0).
        if (position < number_of_empty_cells_beginning
                || position - number_of_empty_cells_beginning >= items.size()) {
            selected = null;
        } else {
            selected = items.get(position - number_of_empty_cells_beginning);
        }

        if (position < number_of_empty_cells_beginning) {
            cellBorderView.setVisibility(View.INVISIBLE);
            convertView.setBackgroundColor(Color.TRANSPARENT);
            // Loading through Glide's into(), rather than setting the drawable directly, replaces
            // any load still pending for this recycled ImageView, so an earlier thumbnail cannot
            // arrive later.
            Glide.with(context).load("").apply(new RequestOptions().placeholder(transparentDrawable)).into(
                    thumbnailView);
            videoTime.setVisibility(View.INVISIBLE);
        } else if (position - number_of_empty_cells_beginning >= items.size()) {
            cellBorderView.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.BLACK);
            Glide.with(context).load("").apply(new RequestOptions().placeholder(blackDrawable).centerCrop()).into(
                    thumbnailView);
            videoTime.setVisibility(View.INVISIBLE);
        } else {
            cellBorderView.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.BLACK);

            if (selected.isVideo()) {
                ByteArrayOutputStream thumbnailStream = selected.getThumbnailStream();
                // With no stored thumbnail no load is started, and the ImageView keeps what it
                // last displayed.
                if (thumbnailStream != null) {
                    Glide.with(context).load(thumbnailStream.toByteArray())
                            .apply(new RequestOptions().placeholder(blackDrawable).centerCrop()).into(thumbnailView);
                }

                videoTime.setVisibility(View.VISIBLE);
                // Duration is in milliseconds: 125000 gives 125 s, which is 2 min and 5 s and
                // shows as 2:05, with a zero pad for seconds under 10.
                long totalSec = selected.getDuration() / 1000;
                long min = totalSec / 60;
                long sec = totalSec - min * 60;
                videoTime.setText(min + ":" + (sec < 10 ? "0" : "") + sec);
            } else {
                Glide.with(context).load(selected.getMedia().getPath())
                        .apply(new RequestOptions().placeholder(blackDrawable).centerCrop()).into(thumbnailView);
                videoTime.setVisibility(View.INVISIBLE);
            }
        }

        // A final copy so the anonymous listener keeps the item bound now; each rebind sets a new
        // listener in place of the old one.
        final GalleryItem finalSelected = selected;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LibraryClosedEvent is posted before the selection; trailing filler cells fall
                // through both branches and post nothing.
                if (finalSelected != null) {
                    Logger.infoObject(this, "onClick: {} exists {}", finalSelected.getMediaFile(), finalSelected.getMediaFile().exists());
                    EventBus.getInstance().post(new LibraryClosedEvent());
                    EventBus.getInstance().post(new ItemSelectedEvent(finalSelected));
                } else {
                    if (position < number_of_empty_cells_beginning) {
                        EventBus.getInstance().post(new LibraryClosedEvent());
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Without storage permission, returns an empty list; otherwise reads the path and DATE_ADDED
     * of every external image row.
     */
    private List<GalleryItem> queryImages() {
        if (!PermissionUtils.hasStoragePermission(context)) {
            return Collections.emptyList();
        }

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        int columnIndexData = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int columnIndexDateAdded = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
        int columnIndexBucket = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        List<GalleryItem> res = new ArrayList<>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(columnIndexData);
            long dateAdded = cursor.getLong(columnIndexDateAdded);
            // DATE_ADDED is in seconds, so it is multiplied by 1000 for the millisecond DateTime
            // constructor.
            DateTime date = new DateTime(dateAdded * 1000);
            MediaFile mediaFile = MediaFile.create(path);
            // Rows whose file size is not positive are skipped.
            if (mediaFile.size() > 0) {
                res.add(GalleryItem.createImage(mediaFile, date));
            }
        }
        cursor.close();


        return res;
    }

    /**
     * Uses the same permission gate as queryImages. A video row becomes an item only if its file
     * opens for reading, its duration is at most 60 s and a mini thumbnail exists.
     */
    private List<GalleryItem> queryVideos() {
        List<GalleryItem> result = null;
        if (!PermissionUtils.hasStoragePermission(context)) {
            result = Collections.emptyList();
        } else {

            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DURATION};
            Cursor cursor = context.getContentResolver().query(uri,
                    projection, null, null, null);

            int columnIndexData = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int columnIndexId = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int columnIndexDuration = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int columnIndexDateAdded = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);

            result = new ArrayList<>();
            // result.size() < 0 never holds, so no video rows are read
            while (cursor.moveToNext() && result.size() < 0) {
                String path = cursor.getString(columnIndexData);
                File file = new File(path);
                Uri fileUri = Uri.fromFile(file);

                long id = cursor.getLong(columnIndexId);
                boolean ok = true;
                ParcelFileDescriptor parcel = null;
                // Opening and at once closing a read descriptor only checks that the file is
                // reachable; FileNotFoundException marks the row to be skipped.
                try {
                    parcel = context.getContentResolver().openFileDescriptor(fileUri,
                            "r");
                } catch (FileNotFoundException e) {
                    ok = false;
                }
                if (parcel != null) {
                    try {
                        parcel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!ok) {
                    continue;
                }
                long duration = cursor.getLong(columnIndexDuration);
                long dateAdded = cursor.getLong(columnIndexDateAdded);
                DateTime date = new DateTime(dateAdded * 1000);
                Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                        context.getContentResolver(), id,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);

                GalleryItem item = GalleryItem.createVideo(MediaFile.create(path), thumbnail,
                        duration, id, date);
                // 60 * 1000 is 60 seconds in milliseconds, the unit of the DURATION column.
                if (item != null && item.getDuration() <= 60 * 1000 && thumbnail != null) {
                    result.add(item);
                }
            }
            cursor.close();
        }

        return result;
    }
}
