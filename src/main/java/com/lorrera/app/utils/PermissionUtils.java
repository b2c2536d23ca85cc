package com.lorrera.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

public final class PermissionUtils
{
	/**
	 * Stops at the first permission not granted. An empty array returns true.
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
}
