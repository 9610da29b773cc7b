// Stands in for com.theartofdev.edmodo.cropper (CropImage, CropImageView.CropShape): hands the picked image to the system crop action.
package com.theartofdev.edmodo.cropper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

class CropImageView private constructor() {
    enum class CropShape { RECTANGLE, OVAL }
}

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    /** The picked image's URI from a picker result, or null when there is none. */
    @JvmStatic fun getPickImageResultUri(context: Context, data: Intent?): Uri? = data?.data

    @JvmStatic fun activity(uri: Uri?): ActivityBuilder = ActivityBuilder(uri)

    class ActivityBuilder internal constructor(private val uri: Uri?) {
        private var shape = CropImageView.CropShape.RECTANGLE

        fun setCropShape(shape: CropImageView.CropShape): ActivityBuilder { this.shape = shape; return this }

        fun getIntent(context: Context): Intent = Intent("com.android.camera.action.CROP")
            .setDataAndType(uri, "image/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra("crop", "true")
            .putExtra("circleCrop", shape == CropImageView.CropShape.OVAL)
            .putExtra("aspectX", 1).putExtra("aspectY", 1)
            .putExtra("return-data", true)

        /** Starts cropping; the result comes back to [fragment] under [CROP_IMAGE_ACTIVITY_REQUEST_CODE]. */
        @Suppress("DEPRECATION")
        fun start(context: Context, fragment: Fragment) {
            try {
                fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }
}
