/*
 * Full-screen image viewer. startImagePagerActivity passes the URLs and a start index as extras.
 * initView sets up a ViewPager adapter that creates one Glide-loaded ImageView per page on demand
 * and removes it when the pager discards the page. Tapping any image closes the screen.
 */
package com.sytenia.kehouxing.main

import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.tools.glide.GlideApp
import kotlinx.android.synthetic.main.aty_big_image_pager.*

/**
 * 查看大图：左右滑动浏览图片，点击图片关闭
 */
class BigImagePagerActivity : BaseActivity() {

    companion object {
        fun startImagePagerActivity(activity: BaseActivity, urls: List<String>, position: Int) {
            val intent = Intent(activity, BigImagePagerActivity::class.java)
            intent.putStringArrayListExtra("urls", ArrayList(urls))
            intent.putExtra("position", position)
            activity.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.aty_big_image_pager

    override fun initView() {
        super.initView()
        // A missing extra gives an empty pager instead of a crash.
        val urls = intent.getStringArrayListExtra("urls") ?: arrayListOf<String>()
        vp_big_image.adapter = object : PagerAdapter() {
            override fun getCount(): Int = urls.size

            // Each page object is the ImageView itself, so an identity check is enough.
            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.setOnClickListener { finish() }
                // Glide is bound to the activity, so loads follow its lifecycle.
                GlideApp.with(this@BigImagePagerActivity).load(urls[position]).into(imageView)
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        // The index is set after the adapter so there are pages to move to. Index 0 is used when
        // no position extra was passed.
        vp_big_image.currentItem = intent.getIntExtra("position", 0)
    }
}
