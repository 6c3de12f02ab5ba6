/*
 * Stand-in for Android-Image-Cropper 2.x (com.theartofdev.edmodo:android-image-cropper), which no
 * registry here serves. The app names only the guidelines setting of the crop view.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    /**
     * When the crop window shows its guidelines.
     */
    public enum Guidelines {
        ON
    }
}
