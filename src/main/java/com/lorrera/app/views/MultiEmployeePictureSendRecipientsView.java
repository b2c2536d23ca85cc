/*
 * A MultiEmployeePictureView whose constructors all chain to the parent's layout-taking
 * constructor, so it inflates the send-recipients layout instead of the default and otherwise
 * behaves like its parent.
 */
package com.lorrera.app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrera.app.R;

public class MultiEmployeePictureSendRecipientsView extends MultiEmployeePictureView {

    public MultiEmployeePictureSendRecipientsView(Context context) {
        this(context, null);
    }

    public MultiEmployeePictureSendRecipientsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiEmployeePictureSendRecipientsView(Context context, AttributeSet attrs, int defStyle) {
        // Inflates the send-recipients layout into this view instead of the default one.
        super(context, attrs, defStyle, R.layout.multi_employee_picture_view_send_recipients);
    }
}
