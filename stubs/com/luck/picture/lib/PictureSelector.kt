// Stands in for PictureSelector 2.x's PictureSelector (com.luck.picture.lib), which is not served: starts picking
// (through PictureSelectorActivity and the system camera or image picker), reads the chosen images back, and shows
// a chosen file in the system viewer.
package com.luck.picture.lib

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.support.v4.content.FileProvider
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

class PictureSelector private constructor(val activity: Activity?) {

    fun openGallery(mimeType: Int) = PictureSelectionModel(this, false)

    fun openCamera(mimeType: Int) = PictureSelectionModel(this, true)

    /**
     * Only the image at position is shown, with no paging as in the library's own preview screen.
     */
    fun externalPicturePreview(position: Int, medias: List<LocalMedia>) = view(medias[position].path, "image/*")

    fun externalPictureVideo(path: String) = view(path, "video/*")

    fun externalPictureAudio(path: String) = view(path, "audio/*")

    private fun view(path: String, type: String) {
        val activity = activity ?: return
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", File(path))
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    companion object {
        fun create(activity: Activity?) = PictureSelector(activity)

        /** The images chosen, from the result intent of forResult's request. */
        @Suppress("UNCHECKED_CAST")
        fun obtainMultipleResult(data: Intent?): MutableList<LocalMedia> =
                (data?.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION) as? ArrayList<LocalMedia>) ?: ArrayList()
    }
}
