package com.lorrera.app.mainpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.R;
import com.lorrera.app.avatar.Avatar;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.mainpage.events.ChangeAvatarEvent;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.User;
import com.lorrera.app.notifications.NotificationSettingActivity;
import com.lorrera.app.settings.AccountActivity;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.AvatarFactory;

/**
 * Content of the main page's navigation drawer: the signed-in user's photo (a tap posts
 * ChangeAvatarEvent, on which MainActivity picks a new one), name and email, then saves,
 * notification settings, account, help, terms, privacy and sign out. Must sit in an Activity.
 */
public class NavigationDrawerLayout extends LinearLayout {

    private final ImageView photoView;
    private final View photoProgress;
    private final TextView nameView;
    private final TextView emailView;

    public NavigationDrawerLayout(Context context) {
        this(context, null);
    }

    public NavigationDrawerLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationDrawerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.navigation_drawer_layout, this);
        photoView = (ImageView) findViewById(R.id.drawer_user_photo);
        photoProgress = findViewById(R.id.drawer_photo_progress);
        nameView = (TextView) findViewById(R.id.drawer_user_name);
        emailView = (TextView) findViewById(R.id.drawer_user_email);

        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(new ChangeAvatarEvent());
            }
        });
        findViewById(R.id.drawer_saves).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SavesActivity.start(getActivity());
            }
        });
        findViewById(R.id.drawer_notifications).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationSettingActivity.start(getActivity());
            }
        });
        findViewById(R.id.drawer_account).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.start(getActivity());
            }
        });
        findViewById(R.id.drawer_help).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(MainActivity.HELP_URL);
            }
        });
        findViewById(R.id.drawer_terms).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(MainActivity.TERMS_URL);
            }
        });
        findViewById(R.id.drawer_privacy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(MainActivity.PRIVACY_URL);
            }
        });
        findViewById(R.id.drawer_sign_out).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out restarts the app on the same backend, which leads to sign-in.
                Activity activity = getActivity();
                BootstrapActivity.restartAppFresh(activity, PreferenceUtils.getBaseUrl(activity));
                activity.finish();
            }
        });

        loadUser();
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    private void openUrl(String url) {
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Shows the stored user's name, email and photo; with no stored user the drawer stays as it
     * is.
     */
    public void loadUser() {
        User user = HelpfulApplication.getCurrentUser(getContext());
        if (user != null) {
            nameView.setText(ContactUtils.getDisplayName(Employee.fromUser(user)));
            emailView.setText(user.getEmail());
            setUserPhotoUrl(user.getLarge_pictureUrl());
        }
    }

    /**
     * A blank url shows the user's initials avatar.
     */
    public void setUserPhotoUrl(@Nullable String url) {
        Avatar avatar = AvatarFactory.createCircleAvatar(getContext(), this, PreferenceUtils.getCurrentUserId(getContext()));
        if (StringUtils.isNullOrBlank(url)) {
            Glide.with(getContext()).clear(photoView);
            photoView.setImageDrawable(avatar);
        } else {
            Glide.with(getContext()).load(url).apply(new RequestOptions().placeholder(avatar).circleCrop()).into(photoView);
        }
    }

    /**
     * A spinner over the photo while a new one uploads.
     */
    public void showLoading() {
        photoProgress.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        photoProgress.setVisibility(GONE);
    }
}
