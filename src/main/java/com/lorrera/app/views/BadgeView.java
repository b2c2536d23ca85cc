package com.lorrera.app.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class BadgeView extends CustomFontTextView {
	@Nullable
	private View layoutAnchor;
	@Nullable
	private OnLayoutChangeListener layoutListener;

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, @Nullable AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}
	
	public BadgeView(Context context, @Nullable AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	/**
	 * Hide this {@link BadgeView}.
	 */
	public void hide() {
		// Passing false hides the badge and detaches any pending anchor listener.
		anchorTo(false, null, 0, 0);
	}

	/**
	 * Aligns the {@link BadgeView} to an anchor {@link View}.
	 * @param shouldAnchor Should align to {@code anchor}.
	 * @param anchor The anchor view. If this is null, the badge is hidden.
	 * @param offsetX Additional X offset.
	 * @param offsetY Additional Y offset.
	 */
	public void anchorTo(boolean shouldAnchor, @Nullable View anchor, final float offsetX, final float offsetY) {
		if (layoutAnchor != null) {
			layoutAnchor.removeOnLayoutChangeListener(layoutListener);
			layoutAnchor = null;
			layoutListener = null;
		}
		if (shouldAnchor && anchor != null) {
			final Rect hitRect = new Rect();

			// hitRect is reused by every callback of this listener.
			layoutListener = new OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
										   int oldTop, int oldRight, int oldBottom) {
					((View) anchor.getParent()).getHitRect(hitRect);
					// Places the badge at the anchor's midpoint plus the parent's hit-rect offset,
					// then adds the caller's offsets.
					setY(anchor.getY() + hitRect.top + anchor.getHeight() / 2 + offsetY);
					setX(anchor.getX() + hitRect.left + anchor.getWidth() / 2 + offsetX);
					setVisibility(View.VISIBLE);

					// The listener keeps repositioning on each layout until the parent's top is
					// below 0 and the anchor has a width. Then it removes itself.
					if (hitRect.top > 0 && anchor.getWidth() > 0) {
						anchor.removeOnLayoutChangeListener(this);
					}
				}
			};
			layoutAnchor = anchor;
			anchor.addOnLayoutChangeListener(layoutListener);

			// Forces a layout pass so the listener fires even when the anchor is already laid out.
			anchor.requestLayout();
		} else {
			setVisibility(View.INVISIBLE);
		}
	}
}
