/*
 * Shows a captured photo passed in as a byte array, with optional name and address captions, and
 * lets the user save it. newInstance packs the bytes, a rotation in degrees and the two strings
 * into the arguments bundle. onViewCreated reads them back, picks which captions and title to
 * show, and decodes, rotates and mirrors the image into the ImageView. Tapping save reads the
 * bitmap back out of that ImageView, writes it through BitmapUtils and hands the resulting URI to
 * the hosting CameraActivity, so the fragment must be attached to that activity.
 */
package com.sytenia.kehouxing.sign

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.tools.BitmapUtils

class PhotoFragment : Fragment() {

    companion object {
        val TAG = PhotoFragment::class.java.simpleName
        val BITMAP_KEY = "bitmap_byte_array"
        val ROTATION_KEY = "rotation"
        val IMAGE_INFO = "image_info"
        val SIGN_ADDR = "sign_addr"
        val SIGN_NAME = "sign_name"

        /**
         * addr and name may be null, and onViewCreated hides the matching caption when a value is
         * null or empty.
         */
        fun newInstance(bitmapByteArray: ByteArray, rotation: Int, addr: String?, name: String?): Fragment {
            val fragment = PhotoFragment()
            val bundle = Bundle()
            bundle.putByteArray(BITMAP_KEY, bitmapByteArray)
            bundle.putInt(ROTATION_KEY, rotation)
            bundle.putString(SIGN_ADDR, addr)
            bundle.putString(SIGN_NAME, name)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must have been set by newInstance, because each read asserts non-null.
        val rotation = arguments!!.getInt(ROTATION_KEY, 0)
        val data = arguments!!.getByteArray(BITMAP_KEY)
        val addr = arguments!!.getString(SIGN_ADDR)
        val name = arguments!!.getString(SIGN_NAME)

        val photoImageView = view.findViewById<ImageView>(R.id.photo)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvAddr = view.findViewById<TextView>(R.id.tv_addr)
        // The address decides the title: an empty address hides its line and uses the first title,
        // while any address is shown and selects the second title.
        if (TextUtils.isEmpty(addr)) {
            tvAddr.visibility = View.GONE
            tvTitle.text = "人脸录入"
        } else {
            tvAddr.text = addr
            tvTitle.text = "手动签到"
        }

        if (TextUtils.isEmpty(name)) {
            tvName.visibility = View.GONE
        } else {
            tvName.visibility = View.VISIBLE
            tvName.text = name
        }

        rotatePicture(rotation, data, photoImageView)

        view.findViewById<View>(R.id.save_photo).setOnClickListener {
            savePicture(photoImageView)
        }
    }

    private fun savePicture(imageView: ImageView) {
        // The cast holds because rotatePicture sets the image with setImageBitmap, which wraps the
        // bitmap in a BitmapDrawable.
        val bitmap = (imageView.drawable as BitmapDrawable).bitmap
        val photoUri = BitmapUtils.savePicture(activity!!, bitmap)
        (activity as CameraActivity).returnPhotoUri(photoUri)
    }


    private fun rotatePicture(rotation: Int, data: ByteArray?, photoImageView: ImageView) {
        // The data is decoded through BitmapUtils with the activity as context, so this needs an
        // attached activity and a non-null byte array.
        var bitmap = BitmapUtils.decodeSampledBitmapFromByte(activity!!, data!!)

        // Rotate and mirror horizontally, then release the original bitmap
        if (rotation != 0) {
            val oldBitmap = bitmap

            val matrix = Matrix()
            matrix.postRotate(rotation.toFloat())
            // The scale is applied after the rotation, so the rotated image is flipped left to
            // right; when the rotation is 0, neither the rotation nor the flip is applied.
            matrix.postScale(-1f, 1f)

            bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.width, oldBitmap.height, matrix, false)

            // The original is recycled only after createBitmap has finished reading it into the
            // new bitmap.
            oldBitmap.recycle()
        }
        photoImageView.setImageBitmap(bitmap)
    }
}
