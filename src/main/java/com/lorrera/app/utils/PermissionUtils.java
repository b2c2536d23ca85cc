/*
 * Checks and requests runtime permissions and reacts to permanent denials.
 * requestStoragePermission finds an Activity behind a wrapped Context to ask for storage read
 * access. showPermissionDeniedSnackbar takes the arrays from the permission result callback and
 * offers a shortcut to the app's settings screen.
 */
package com.lorrera.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.lorrera.app.R;

public final class PermissionUtils
{
	/**
	 * True only when every permission is granted; an empty array gives true.
	 */
	public static boolean hasPermissions(@NonNull Context ctx, String[] permissions)
	{
		for (String p : permissions)
		{
			if (!hasPermission(ctx, p))
			{
				return false;
			}
		}
		return true;
	}

	private static boolean hasPermission(@NonNull Context ctx, @NonNull String p)
	{
		return android.support.v4.app.ActivityCompat.checkSelfPermission(ctx, p) ==
			   PackageManager.PERMISSION_GRANTED;
	}

    /**
     * Request code passed to requestPermissions; the Activity's result callback receives it back
     * to tell this request apart.
     */
    private static final int REQUEST_STORAGE = 281;

    public static boolean hasStoragePermission(@NonNull final Context context) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Unwraps ContextWrapper layers down to the base context, keeping the last Activity met on the
     * way. requestPermissions needs an Activity, so with none in the chain the request is silently
     * skipped.
     */
    public static void requestStoragePermission(@NonNull final Context context) {
        Activity activity = null;
        Context workingContext = context;
        while (workingContext instanceof ContextWrapper) {
            if (workingContext instanceof Activity) {
                activity = (Activity) workingContext;
            }

            workingContext = ((ContextWrapper) workingContext).getBaseContext();
        }
        if (activity != null) {
            ActivityCompat.requestPermissions(
                    activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_STORAGE
            );
        }
    }

    /**
     * permissions and grantResults are parallel arrays. A denial where
     * shouldShowRequestPermissionRationale is false means the system will no longer show its
     * dialog, so the snackbar action opens this app's details settings instead. The break limits
     * it to one snackbar.
     */
    public static void showPermissionDeniedSnackbar(final Activity activity, final View contentView, String[] permissions, @NonNull final int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            final int resultCode = grantResults[i];
            final String permission = permissions[i];
            if (resultCode == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                final Snackbar snackbar = Snackbar.make(contentView, activity.getString(R.string.enable_permissions_for_camera_and_microphone_to_send_images_and_videos), Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(activity.getResources().getColor(R.color.light_kiwi));
                snackbar.setAction(R.string.enable, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                });
                snackbar.show();
                break;
            }
        }
    }
}
