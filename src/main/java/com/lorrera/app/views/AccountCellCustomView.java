/*
 * Compound cell that inflates a two-text layout into itself and exposes setters for its title and
 * entry text and a getter for the entry text. Both constructors share one initialisation, so
 * XML-created and code-created cells end up with the same children.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorrera.app.R;

public class AccountCellCustomView extends RelativeLayout {
    View rootView;
    private CustomFontTextView titleView;
    private CustomFontTextView entryView;

    public AccountCellCustomView(Context context) {
        super(context);
        initView(context);
    }

    public AccountCellCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // inflate with this as the root attaches the layout and returns this, so rootView is the
        // cell itself.
        rootView = inflate(context, R.layout.account_cell_view, this);
        titleView = (CustomFontTextView) rootView.findViewById(R.id.account_cell_title);
        entryView = (CustomFontTextView) rootView.findViewById(R.id.account_cell_entry);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setEntryText(String text) {
        entryView.setText(text);
    }

    public String getEntryText() {
        return entryView.getText().toString();
    }
}
