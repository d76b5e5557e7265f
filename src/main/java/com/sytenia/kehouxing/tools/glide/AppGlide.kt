/*
 * Registers the app's Glide module; manifest scanning for older modules is turned off.
 */
package com.sytenia.kehouxing.tools.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * 由此生成 GlideApp
 */
@GlideModule
class AppGlide : AppGlideModule() {
    override fun isManifestParsingEnabled(): Boolean = false
}
