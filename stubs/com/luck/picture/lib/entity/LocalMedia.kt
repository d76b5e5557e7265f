// Stands in for PictureSelector 2.x's LocalMedia (com.luck.picture.lib), which is not served: one chosen file.
package com.luck.picture.lib.entity

import com.luck.picture.lib.config.PictureConfig
import java.io.Serializable

class LocalMedia(
        var path: String = "",
        var pictureType: String = "image/jpeg",
        var mimeType: Int = PictureConfig.TYPE_IMAGE,
        var duration: Long = 0,
        var compressPath: String = "",
        var isCompressed: Boolean = false,
        var cutPath: String = "",
        var isCut: Boolean = false
) : Serializable
