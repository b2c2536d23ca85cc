package com.lorrera.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorrera.app.R;

public class VideoRecipientToolbar extends RelativeLayout {

	public VideoRecipientToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	private void initView(Context context) {

		// Inflates the layout with this view as its parent.
		inflate(context, R.layout.video_recipient_toolbar, this);

		// Must come after inflate, so that the inflated children exist when ButterKnife.bind runs.
		ButterKnife.bind(this);
	}
}
