/*
 * Builds the face-image directory and the update APK file under PathU.rootDir, so PathU.init must
 * run first.
 */
package com.sytenia.kehouxing.tools

import java.io.File

object FilePathU {

    val faceImagePath: File
        get() = File(PathU.rootDir, "face")

    /**
     * 获取更新Apk存放地址
     */
    fun getUpdateApkPath(): File {
        return File(PathU.rootDir, "newVersion.apk")
    }

}
