package com.lorrera.app.sticker;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorrera.app.BaseActivity;
import com.lorrera.app.R;

/**
 * Grid of the stickers that can go on a picture. A tap returns RESULT_OK with the sticker's
 * image address in "extra_sticker_id", which Glide loads.
 */
public class StickerSelectActivity extends BaseActivity {
    public static final String EXTRA_STICKER_ID = "extra_sticker_id";

    private static final int[] STICKERS = {
            R.drawable.sticker_01,
            R.drawable.sticker_02,
            R.drawable.sticker_03,
            R.drawable.sticker_04,
            R.drawable.sticker_05,
            R.drawable.sticker_06
    };

    public static void start(@NonNull Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, StickerSelectActivity.class), requestCode);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.sticker_select_activity;
    }

    @Override
    protected void onContentBound() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GridView grid = (GridView) findViewById(R.id.sticker_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return STICKERS.length;
            }

            @Override
            public Object getItem(int position) {
                return STICKERS[position];
            }

            @Override
            public long getItemId(int position) {
                return STICKERS[position];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(parent.getContext());
                    int size = getResources().getDimensionPixelSize(R.dimen.sticker_cell_size);
                    imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                imageView.setImageResource(STICKERS[position]);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String stickerId = "android.resource://" + getPackageName() + "/" + STICKERS[position];
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_STICKER_ID, stickerId));
                finish();
            }
        });
    }
}
