// Stands in for PictureSelector 2.x's picking screens (com.luck.picture.lib), which are not served: a screen with no
// view of its own that asks the system camera or image picker, copies what comes back into the app's files
// (compressing it when asked), and answers its caller with the images as LocalMedia (PictureSelector.obtainMultipleResult).
package com.luck.picture.lib

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

class PictureSelectorActivity : Activity() {
    private var cameraFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraFile = savedInstanceState?.getString("cameraFile")?.let { File(it) }
        if (savedInstanceState != null) return
        if (!intent.getBooleanExtra(PictureConfig.EXTRA_CAMERA, false)) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra(PictureConfig.EXTRA_MAX_SELECT_NUM, 9) > 1)
            start(pick)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
        } else {
            openCamera()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) openCamera() else finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cameraFile?.let { outState.putString("cameraFile", it.path) }
    }

    private fun openCamera() {
        val file = newFile()
        cameraFile = file
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        start(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    private fun start(intent: Intent) {
        try {
            startActivityForResult(intent, 1)
        } catch (e: ActivityNotFoundException) {
            finish()
        }
    }

    private fun newFile(): File {
        val dir = File(filesDir, "picture")
        dir.mkdirs()
        return File(dir, "IMG_" + System.nanoTime() + ".jpg")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK) {
            finish()
            return
        }
        val files = mutableListOf<File>()
        val camera = cameraFile
        if (camera != null) {
            if (camera.length() > 0) files.add(camera)
        } else {
            val uris = mutableListOf<Uri>()
            val clip = data?.clipData
            if (clip != null) (0 until clip.itemCount).forEach { uris.add(clip.getItemAt(it).uri) } else data?.data?.let { uris.add(it) }
            uris.forEach { uri ->
                val file = newFile()
                contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                if (file.length() > 0) files.add(file)
            }
        }
        @Suppress("UNCHECKED_CAST")
        val medias = ArrayList(intent.getSerializableExtra(PictureConfig.EXTRA_SELECTED) as? ArrayList<LocalMedia> ?: ArrayList())
        val compress = intent.getBooleanExtra(PictureConfig.EXTRA_COMPRESS, false)
        files.forEach {
            // pictureType keeps its default "image/jpeg" whatever kind of image was picked, while
            // the library fills in each file's own mime type.
            medias.add(LocalMedia(path = it.path, mimeType = PictureMimeType.ofImage(),
                    compressPath = if (compress) compress(it) else "", isCompressed = compress))
        }
        // Earlier choices come first and always stay. With 8 already chosen, a maximum of 9 and 3
        // newly picked, only the first new image is kept. The library instead lets the user
        // unselect earlier images and refuses a pick past the maximum.
        val result = ArrayList(medias.take(intent.getIntExtra(PictureConfig.EXTRA_MAX_SELECT_NUM, 9)))
        setResult(RESULT_OK, Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result))
        finish()
    }

    /** A smaller JPEG (longest side at most 1600 px) beside the file; files under the minimum size stay as they are. */
    private fun compress(file: File): String {
        if (file.length() <= intent.getIntExtra(PictureConfig.EXTRA_MINIMUM_COMPRESS_SIZE, 100) * 1024L) return file.path
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sample = 1
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 1600) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return file.path
        val out = File(file.parentFile, "C_" + file.name)
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return out.path
    }
}
