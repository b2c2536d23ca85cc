/*
 * Value object for a template entry in TemplateGroupActivity: a title, a subtitle, an icon
 * resource id and an optional value returned by getName. The nested Builder is the only way to
 * create one. It rejects null title and subtitle, and build fails unless title, subtitle and icon
 * were set, while the value may stay null. equals and hashCode cover all four fields, treating a
 * null value as equal only to another null.
 */
package com.lorrera.app.connector;

import android.support.annotation.Nullable;

final class TemplateGroupItem extends TemplateGroupActivity.TemplateItem {
    private final String title;
    private final String subtitle;
    private final int icon;
    /**
     * This field is nullable, unlike the others. getName returns it and the Builder's setName
     * fills it.
     */
    private final String value;

    private TemplateGroupItem(String title, String subtitle, int icon, @Nullable String value) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.value = value;
    }

    @Override
    String getTitle() {
        return title;
    }

    @Override
    String getSubtitle() {
        return subtitle;
    }

    @Override
    int getIconResId() {
        return icon;
    }

    @Nullable
    @Override
    String getName() {
        return value;
    }

    @Override
    public String toString() {
        return "TemplateGroupItem{"
                + "title=" + title + ", "
                + "subtitle=" + subtitle + ", "
                + "icon=" + icon + ", "
                + "value=" + value
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TemplateGroupActivity.TemplateItem) {
            TemplateGroupActivity.TemplateItem that = (TemplateGroupActivity.TemplateItem) o;
            // Compares with any TemplateItem through its getters. The icon is compared as an int
            // and the value with a null check.
            return (this.title.equals(that.getTitle()))
                    && (this.subtitle.equals(that.getSubtitle()))
                    && (this.icon == that.getIconResId())
                    && ((this.value == null) ? (that.getName() == null) : this.value.equals(that.getName()));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= title.hashCode();
        h *= 1000003;
        h ^= subtitle.hashCode();
        h *= 1000003;
        h ^= icon;
        h *= 1000003;
        // A null value contributes 0, and the icon id is XORed in directly as its own hash.
        h ^= (value == null) ? 0 : value.hashCode();
        return h;
    }

    static final class Builder implements TemplateGroupActivity.TemplateItem.TemplateItemBuilder {

        private String title;
        private String subtitle;
        /**
         * Boxed so that build can tell an unset icon (null) from a resource id of 0.
         */
        private Integer icon;
        private String value;

        @Override
        public TemplateGroupActivity.TemplateItem.TemplateItemBuilder setTitle(String title) {
            if (title == null) {
                throw new NullPointerException("Null title");
            }
            this.title = title;
            return this;
        }

        @Override
        public TemplateGroupActivity.TemplateItem.TemplateItemBuilder setSubtitle(String subtitle) {
            if (subtitle == null) {
                throw new NullPointerException("Null subtitle");
            }
            this.subtitle = subtitle;
            return this;
        }

        @Override
        public TemplateGroupActivity.TemplateItem.TemplateItemBuilder setIconResId(int icon) {
            this.icon = icon;
            return this;
        }

        @Override
        public TemplateGroupActivity.TemplateItem.TemplateItemBuilder setName(@Nullable String value) {
            this.value = value;
            return this;
        }

        @Override
        public TemplateGroupActivity.TemplateItem build() {
            // Lists every missing required property. Setting only the subtitle produces "Missing
            // required properties: title icon".
            String missing = "";
            if (this.title == null) {
                missing += " title";
            }
            if (this.subtitle == null) {
                missing += " subtitle";
            }
            if (this.icon == null) {
                missing += " icon";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new TemplateGroupItem(
                    this.title, this.subtitle, this.icon, this.value);
        }
    }
}
