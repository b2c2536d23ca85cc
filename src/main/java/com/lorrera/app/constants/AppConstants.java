package com.lorrera.app.constants;

import android.Manifest;

/**
 * App-wide constants.
 */
public class AppConstants {

    /**
     * While true, PreferenceUtils.getFlag reads every flag as unset, so first-use hints show
     * again.
     */
    public static boolean debugFlag = false;

    /**
     * What the camera needs: taking pictures, recording video with sound, writing the media files.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
