package com.lorrera.app.toast;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.lorrera.app.R;

/**
 * Storage model for a toast.
 */
public abstract class ToastModel {
    /**
     * A string resource identifier.
     */
    @StringRes
    public abstract int getTextId();

    /**
     * The resolved text that displays. This has a higher priority over the textId field.
     */
    @NonNull
    public abstract String getText();

    @Nullable
    public abstract String getEmoji();

    /**
     * Duration the view should display. If set to -1, default implementations will use shorter
     * durations. If set to 0, default implementations will use longer durations. If set to
     * -2, the toast is not dismissed unless explicitly called.
     */
    public abstract int getDuration();

    /**
     * Layout resource for the toast. Layout must contain a TextView as root. If not set, a simple
     * default will be used.
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * A builder with reasonable defaults.
     * @return Builder that supplies reasonable defaults, but must have a text or string resource set
     * and the duration must be set.
     */
    public static ToastModel.Builder newBuilder() {
        // Defaults are a short duration (-1), the default layout, empty text and textId 0. The
        // caller must still set either a non-blank text or a real textId, because the view falls
        // back to the resource when the text is blank.
        return new ToastValue.Builder()
                .setDuration(-1)
                .setLayoutId(R.layout.toast_layout)
                .setText("")
                .setTextId(0);
    }

    public static ToastModel.Builder builder() {
        return newBuilder();
    }

    /**
     * Starts a toast using this input.
     * @param context Context
     */
    public void show(Context context) {
        // Nothing appears immediately; the toast is queued on the singleton manager and shows only
        // after earlier toasts have been dismissed.
        ToastManager.getInstance().enqueue(context, this);
    }


    /**
     * Builder initiates the toast model.
     */
    public interface Builder {
        Builder setTextId(@StringRes int textId);

        Builder setText(String text);

        Builder setEmoji(String emoji);

        Builder setDuration(int duration);

        Builder setLayoutId(@LayoutRes int layoutId);

        ToastModel build();

        // The other names callers use for the same setters.
        default Builder message(@StringRes int textId) { return setTextId(textId); }

        default Builder messageRes(@StringRes int textId) { return setTextId(textId); }

        default Builder setMessage(@StringRes int textId) { return setTextId(textId); }

        default Builder setText(@StringRes int textId) { return setTextId(textId); }

        default Builder message(String text) { return setText(text); }

        default Builder setMessage(String text) { return setText(text); }

        default Builder text(String text) { return setText(text); }

        default Builder emoji(String emoji) { return setEmoji(emoji); }

        default Builder icon(String emoji) { return setEmoji(emoji); }

        default Builder duration(int duration) { return setDuration(duration); }
    }
}
