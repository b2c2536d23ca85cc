// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper,
// not served on Maven Central): the app only names its Guidelines enum; the stand-in crop screen
// (CropImageActivity) shows no guidelines.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {}

    public enum Guidelines { OFF, ON_TOUCH, ON }
}
