/*
 * A clickable span that marks the first occurrence of linkText within wholeString in the given
 * builder and draws it in a fixed color with no underline. onClick does nothing, so callers read
 * the URL through getUrl.
 */
package com.lorrera.app.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {

    private final String url;
    private final int color;

    public LinkSpan(SpannableStringBuilder builder, String url, final int color, String wholeString, String linkText) {
        super();
        this.url = url;
        this.color = color;
        // The offsets come from wholeString, so it must hold the same text as the builder for the
        // span to cover the link.
        int startIndexOfLink = wholeString.indexOf(linkText);
        builder.setSpan(this, startIndexOfLink, startIndexOfLink + linkText.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View v) {

    }

    public String getUrl() {
        return url;
    }
}
