/*
 * Picks the app's root storage directory and creates it when init is called with a Context. The
 * storage base is the parent of the external cache directory if that folder is writable, otherwise
 * a package folder under external storage. If no SD card is present, a private app directory is
 * used instead. Only that private fallback is kept in storageDir, so the external choices are
 * worked out again on each call.
 */
package com.sytenia.kehouxing.tools

import android.content.Context
import android.os.Environment
import com.sytenia.kehouxing.extension.forceMkdir
import com.sytenia.kehouxing.extension.ifNotExistCreateDir
import com.sytenia.kehouxing.extension.isExitsSdcard
import java.io.File

object PathU {

    private var storageDir: File? = null
    lateinit var rootDir: File

    fun init(context: Context) {
        rootDir = generatePath("", "", context)
    }

    private fun generatePath(pathPrefix: String, module: String, context: Context): File {
        var path = if (pathPrefix.isNotEmpty()) {
            // With both arguments empty, as init passes them, path becomes "/". The resulting File
            // then resolves to the storage base itself.
            pathPrefix + "/" + module + "/"
        } else {
            module + "/"
        }

        val file = File(getStorageDir(context), path)

        try {
            // Any error is swallowed, so the returned directory may not exist.
            file.forceMkdir()
        } catch (e: Exception) {

        }

        return file
    }

    /**
     * 缓存 目录 路径
     */
    private fun getStorageDir(context: Context): File {
        if (storageDir == null) {
            if (isExitsSdcard()) {
                var file = context.externalCacheDir
                if (file != null) {
                    val parentFile = file.parentFile
                    if (parentFile.exists() && parentFile.canWrite())
                        return parentFile
                }
                var fileCacheDir = "/Android/data/" + context.getPackageName() + "/"

                fileCacheDir = Environment.getExternalStorageDirectory().path + fileCacheDir
                ifNotExistCreateDir(fileCacheDir)

                return File(fileCacheDir)
            }

            storageDir = context.getDir("Boxfish", Context.MODE_PRIVATE)
        }

        return storageDir!!
    }
}
