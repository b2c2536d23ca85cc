/*
 * Rotates a TextureView and stretches one axis so the given content width and height fit its
 * shape. Scale resets to 1, then the larger ratio over the smaller goes on one axis: a 100x200
 * view with 100x100 content gives ratios 2 and 1, so scaleX becomes 2.
 */
package com.lorrera.app.video;

import android.view.TextureView;

public class ViewScaler {
    public static void applyRotationAndScale(TextureView textureView, float width, float height, float rotation) {
        textureView.setRotation(rotation);
        float viewWidth = (float) textureView.getWidth();
        float widthRatio = ((float) textureView.getHeight()) / height;
        float heightRatio = viewWidth / width;
        textureView.setScaleX(1.0f);
        textureView.setScaleY(1.0f);
        if (heightRatio > widthRatio) {
            textureView.setScaleY(heightRatio / widthRatio);
        } else if (widthRatio > heightRatio) {
            textureView.setScaleX(widthRatio / heightRatio);
        }
    }
}
