// Stands in for android-image-cropper's CropImageView (com.theartofdev.edmodo.cropper): only its
// Guidelines option is used (the stand-in crops without a view).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        /**
         * Lacks the library's OFF and ON_TOUCH.
         */
        ON
    }
}
