package com.lorrera.app.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.avatar.Avatar;
import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.StringUtils;

/**
 * One person's picture, a tile of MultiEmployeePictureView's quadrant layouts. Shows the person's
 * initials avatar until, or instead of, their picture.
 */
public class EmployeeProfilePictureView extends AppCompatImageView {

    public EmployeeProfilePictureView(Context context) {
        this(context, null);
    }

    public EmployeeProfilePictureView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmployeeProfilePictureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An employee missing from the directory, or without a picture, shows the avatar only.
     */
    public void setEmployeeId(String employeeId) {
        Avatar avatar = AvatarFactory.createRectAvatar(getContext(), this, employeeId);
        Employee employee = HelpfulApplication.getEmployee(employeeId);
        String pictureUrl = employee != null ? employee.getLarge_pictureUrl() : null;
        if (StringUtils.isNullOrBlank(pictureUrl)) {
            Glide.with(getContext()).clear(this);
            setImageDrawable(avatar);
        } else {
            Glide.with(getContext())
                    .load(pictureUrl)
                    .apply(new RequestOptions().placeholder(avatar).centerCrop())
                    .into(this);
        }
    }
}
