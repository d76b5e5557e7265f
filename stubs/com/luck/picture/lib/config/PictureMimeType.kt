// Stands in for PictureSelector 2.x's PictureMimeType (com.luck.picture.lib), which is not served: media kinds as
// numbers, worked out from a mime type such as "image/jpeg".
package com.luck.picture.lib.config

object PictureMimeType {
    fun ofImage() = PictureConfig.TYPE_IMAGE

    fun ofAudio() = PictureConfig.TYPE_AUDIO

    /** PictureConfig.TYPE_IMAGE, TYPE_VIDEO or TYPE_AUDIO for a mime type. */
    fun isPictureType(pictureType: String?): Int = when {
        // Null gives an image here; the library throws.
        pictureType == null -> PictureConfig.TYPE_IMAGE
        pictureType.startsWith("video") -> PictureConfig.TYPE_VIDEO
        pictureType.startsWith("audio") -> PictureConfig.TYPE_AUDIO
        else -> PictureConfig.TYPE_IMAGE
    }

    /** 1 image, 2 video, 3 audio. */
    fun pictureToVideo(pictureType: String?): Int = isPictureType(pictureType)
}
