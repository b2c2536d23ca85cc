// Stand-in for target-tooltip-library's Tooltip (it.sephiroth.android.library.targettooltip, not
// served on Maven Central): only the members this app calls; a plain text bubble next to its anchor.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {}

    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    /** A shown tooltip; a tap on it removes it. */
    public interface TooltipView {
        void show();

        void remove();
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipTextView(context, builder);
    }

    public static final class Builder {
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        CharSequence text;

        /** The id names the tooltip in the library; this stand-in does not use it. */
        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /** The bubble: a TextView added to the anchor's root view and placed beside the anchor. */
    private static final class TooltipTextView extends TextView
            implements TooltipView, ViewTreeObserver.OnGlobalLayoutListener {
        private final View anchor;
        private final Gravity gravity;

        TooltipTextView(Context context, Builder builder) {
            super(context);
            anchor = builder.anchor;
            gravity = builder.gravity;
            setText(builder.text);
            setTextColor(Color.WHITE);
            setBackgroundColor(0xE6333333);
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });
        }

        @Override
        public void show() {
            if (getParent() == null) {
                ((ViewGroup) anchor.getRootView()).addView(this, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
            setVisibility(VISIBLE);
        }

        @Override
        public void remove() {
            if (getParent() != null) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ((ViewGroup) getParent()).removeView(this);
            }
        }

        /** Places the bubble on the gravity side of the anchor, centred along that side. */
        @Override
        public void onGlobalLayout() {
            if (getParent() == null) {
                return;
            }
            int[] anchorLoc = new int[2];
            int[] parentLoc = new int[2];
            anchor.getLocationInWindow(anchorLoc);
            ((View) getParent()).getLocationInWindow(parentLoc);
            int left = anchorLoc[0] - parentLoc[0];
            int top = anchorLoc[1] - parentLoc[1];
            float x = left + (anchor.getWidth() - getWidth()) / 2f;
            float y = top + (anchor.getHeight() - getHeight()) / 2f;
            switch (gravity) {
                case LEFT: x = left - getWidth(); break;
                case RIGHT: x = left + anchor.getWidth(); break;
                case TOP: y = top - getHeight(); break;
                case BOTTOM: y = top + anchor.getHeight(); break;
                default: break;
            }
            setTranslationX(x);
            setTranslationY(y);
        }
    }
}
