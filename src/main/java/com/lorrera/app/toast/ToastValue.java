/*
 * Immutable toast model whose values are collected by the nested Builder and checked in build:
 * textId, text, duration and layoutId must each have been set, while emoji may stay null. The
 * builder stores boxed Integers so that an unset field (null) is told apart from a value of 0.
 * equals and hashCode cover all five fields, and equals compares against any ToastModel through
 * its getters. toString supplies the text of ToastManager's queue logging.
 */
package com.lorrera.app.toast;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

/**
 * Implementation of a toast.
 */
@SuppressWarnings("WeakerAccess")
final class ToastValue extends ToastModel {
    private final int textId;
    /**
     * Never null: the only constructor call is in build, and the builder rejects both null and
     * unset text; emoji is the one field that may be null.
     */
    private final String text;
    private final String emoji;
    private final int duration;
    private final int layoutId;

    private ToastValue(int textId,
                       String text,
                       @Nullable String emoji,
                       int duration,
                       int layoutId) {
        this.textId = textId;
        this.text = text;
        this.emoji = emoji;
        this.duration = duration;
        this.layoutId = layoutId;
    }

    @Override
    @StringRes
    public int getTextId() {
        return textId;
    }

    @Override
    @NonNull
    public String getText() {
        return text;
    }

    @Override
    @Nullable
    public String getEmoji() {
        return emoji;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    @LayoutRes
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public String toString() {
        return "Toast{" +
                "textId=" + textId +
                ", text=" + text +
                ", emoji=" + emoji +
                ", duration=" + duration +
                ", layoutId=" + layoutId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ToastModel subtype is compared through its getters, not only ToastValue; emoji needs
        // the null-aware check because it is the only nullable field.
        if (o instanceof ToastModel) {
            ToastModel that = (ToastModel) o;
            return this.textId == that.getTextId()
                    && this.text.equals(that.getText())
                    && (this.emoji == null ? that.getEmoji() == null : this.emoji.equals(that.getEmoji()))
                    && this.duration == that.getDuration()
                    && this.layoutId == that.getLayoutId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each of the five fields is folded in by multiplying by 1000003 and then XOR-ing, with
        // int overflow wrapping. For example, the first step gives 1 * 1000003 = 1000003, and XOR
        // with a textId of 0 leaves 1000003. A null emoji contributes 0.
        int h = 1;
        h *= 1000003;
        h ^= textId;
        h *= 1000003;
        h ^= text.hashCode();
        h *= 1000003;
        h ^= (emoji == null) ? 0 : emoji.hashCode();
        h *= 1000003;
        h ^= duration;
        h *= 1000003;
        h ^= layoutId;
        return h;
    }

    /**
     * Builder for producing new toast instances.
     */
    final static class Builder implements ToastModel.Builder {
        /**
         * Boxed so that null means never set; ToastModel.newBuilder presets textId, text, duration
         * and layoutId, leaving only emoji unset.
         */
        private Integer textId;
        private String text;
        private String emoji;
        private Integer duration;
        private Integer layoutId;

        @Override
        public ToastModel.Builder setTextId(int textId) {
            this.textId = textId;
            return this;
        }

        @Override
        public ToastModel.Builder setText(String text) {
            // Rejected right away rather than at build, so a null text fails at the call that
            // passed it.
            if (text == null) {
                throw new NullPointerException("Null text");
            }
            this.text = text;
            return this;
        }

        @Override
        public ToastModel.Builder setEmoji(@Nullable String emoji) {
            this.emoji = emoji;
            return this;
        }

        @Override
        public ToastModel.Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        @Override
        public ToastModel.Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        @Override
        public ToastModel build() {
            // Lists every missing required field in one exception; e.g. unset text and duration
            // give "Missing required properties: text duration".
            String missing = "";
            if (textId == null) {
                missing += " textId";
            }
            if (text == null) {
                missing += " text";
            }
            if (duration == null) {
                missing += " duration";
            }
            if (layoutId == null) {
                missing += " layoutId";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Each Integer was checked non-null above, so unboxing here cannot throw.
            return new ToastValue(textId, text, emoji, duration, layoutId);
        }
    }
}
