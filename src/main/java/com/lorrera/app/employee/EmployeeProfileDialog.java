package com.lorrera.app.employee;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.R;
import com.lorrera.app.models.Employee;
import com.lorrera.app.thread.ThreadActivity;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.AvatarFactory;

/**
 * A person's profile: picture, name, title, email and phone, with an action button that opens
 * the private thread with that person (ThreadActivity with the employee id as thread id, as
 * SearchActivity does). Callers may change the action's text and visibility before show().
 */
public class EmployeeProfileDialog extends Dialog {

    private final Activity activity;
    private final Employee employee;
    private final TextView actionButton;

    public EmployeeProfileDialog(@NonNull Activity activity, @NonNull Employee employee) {
        super(activity);
        this.activity = activity;
        this.employee = employee;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.employee_profile_dialog);

        ImageView imageView = (ImageView) findViewById(R.id.employee_profile_image);
        Glide.with(activity)
                .load(employee.getLarge_pictureUrl())
                .apply(new RequestOptions()
                        .placeholder(AvatarFactory.createCircleAvatar(activity, this, employee.getId()))
                        .centerCrop()
                        .circleCrop())
                .into(imageView);

        ((TextView) findViewById(R.id.employee_profile_name)).setText(ContactUtils.getDisplayName(employee));
        showIfNotBlank((TextView) findViewById(R.id.employee_profile_title), employee.getTitle());
        showIfNotBlank((TextView) findViewById(R.id.employee_profile_email), employee.getEmail());
        showIfNotBlank((TextView) findViewById(R.id.employee_profile_phone),
                StringUtils.isNotBlank(employee.getPhone()) ? StringUtils.formatPhoneNumber(employee.getPhone()) : null);

        actionButton = (TextView) findViewById(R.id.employee_profile_action_button);
        actionButton.setText(R.string.send_private_message);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThreadActivity.start(EmployeeProfileDialog.this.activity, EmployeeProfileDialog.this.employee.getId());
                dismiss();
            }
        });
    }

    private static void showIfNotBlank(TextView view, String text) {
        if (StringUtils.isNotBlank(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void setActionText(@StringRes int textId) {
        actionButton.setText(textId);
    }

    /**
     * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE
     */
    public void setActionVisibility(int visibility) {
        actionButton.setVisibility(visibility);
    }
}
