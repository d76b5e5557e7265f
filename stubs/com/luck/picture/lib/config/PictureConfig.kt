// Stands in for PictureSelector 2.x's PictureConfig (com.luck.picture.lib), which is not served: the constants the app
// uses, and the extras the stand-in picker passes.
package com.luck.picture.lib.config

object PictureConfig {
    const val CHOOSE_REQUEST = 188
    const val MULTIPLE = 2
    const val TYPE_IMAGE = 1
    const val TYPE_VIDEO = 2
    const val TYPE_AUDIO = 3
    const val EXTRA_RESULT_SELECTION = "extra_result_media"
    const val EXTRA_SELECTED = "extra_selected_media"
    const val EXTRA_CAMERA = "extra_camera"
    const val EXTRA_MAX_SELECT_NUM = "extra_max_select_num"
    const val EXTRA_COMPRESS = "extra_compress"
    const val EXTRA_MINIMUM_COMPRESS_SIZE = "extra_minimum_compress_size"
}
