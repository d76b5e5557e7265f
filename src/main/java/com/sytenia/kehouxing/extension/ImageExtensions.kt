/*
 * Loads an image URL into an ImageView with Glide, tied to an Activity or a Fragment. The Activity
 * form also takes RequestOptions.
 */
package com.sytenia.kehouxing.extension

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sytenia.kehouxing.tools.glide.GlideApp

fun ImageView.load(activity: Activity, url: String, vararg options: RequestOptions)
{
	var request = Glide.with(activity).load(url)
	options.indices
		.map { options[it] }
		.forEach { request = request.apply(it) }

	request.into(this)
}

fun ImageView.load(fragment: Fragment, url: String)
{
	GlideApp.with(fragment).load(url).into(this)
}
