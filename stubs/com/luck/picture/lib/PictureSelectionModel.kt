// Stands in for PictureSelector 2.x's PictureSelectionModel (com.luck.picture.lib), which is not served: the chained
// options. The system picker has no grid, preview, crop or theme, so only the count, the images already chosen and
// compression are kept; forResult starts PictureSelectorActivity, which answers the request code.
package com.luck.picture.lib

import android.content.Intent
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia

class PictureSelectionModel(private val selector: PictureSelector, private val camera: Boolean) {
    private var maxSelectNum = 9
    private var compress = false
    private var minimumCompressSize = 100
    private var selected: List<LocalMedia> = emptyList()

    fun theme(themeStyleId: Int) = this
    fun maxSelectNum(num: Int) = apply { maxSelectNum = num }
    fun minSelectNum(num: Int) = this
    fun imageSpanCount(count: Int) = this
    /**
     * The mode is ignored here: in PictureSelector, PictureConfig.SINGLE gives at most one image,
     * while this stub limits the count only by maxSelectNum (9 unless set).
     */
    fun selectionMode(mode: Int) = this
    fun previewImage(enable: Boolean) = this
    fun previewVideo(enable: Boolean) = this
    fun enablePreviewAudio(enable: Boolean) = this
    fun isCamera(enable: Boolean) = this
    fun isZoomAnim(enable: Boolean) = this
    fun enableCrop(enable: Boolean) = this
    fun compress(enable: Boolean) = apply { compress = enable }
    fun synOrAsy(sync: Boolean) = this
    fun glideOverride(width: Int, height: Int) = this
    fun hideBottomControls(hide: Boolean) = this
    fun isGif(enable: Boolean) = this
    fun freeStyleCropEnabled(enable: Boolean) = this
    fun circleDimmedLayer(enable: Boolean) = this
    fun showCropFrame(show: Boolean) = this
    fun showCropGrid(show: Boolean) = this
    fun openClickSound(enable: Boolean) = this
    fun selectionMedia(medias: List<LocalMedia>) = apply { selected = medias }
    fun minimumCompressSize(kb: Int) = apply { minimumCompressSize = kb }

    fun forResult(requestCode: Int) {
        val activity = selector.activity ?: return
        val intent = Intent(activity, PictureSelectorActivity::class.java)
                .putExtra(PictureConfig.EXTRA_CAMERA, camera)
                .putExtra(PictureConfig.EXTRA_MAX_SELECT_NUM, maxSelectNum)
                .putExtra(PictureConfig.EXTRA_COMPRESS, compress)
                .putExtra(PictureConfig.EXTRA_MINIMUM_COMPRESS_SIZE, minimumCompressSize)
                .putExtra(PictureConfig.EXTRA_SELECTED, ArrayList(selected))
        activity.startActivityForResult(intent, requestCode)
    }
}
