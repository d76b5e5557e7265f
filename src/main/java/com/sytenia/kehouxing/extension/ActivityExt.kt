/*
 * Adds Activity helpers that check whether a service class is running, open this app's system
 * settings detail page, and log every launcher app. Each one works from the calling Activity.
 */
package com.sytenia.kehouxing.extension

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.sytenia.kehouxing.common.L

fun Activity.isServiceRunning(serviceClass: Class<*>): Boolean
{
	// A finishing Activity returns false without asking the system.
	if (isFinishing)
	{
		return false
	}

	// Integer.MAX_VALUE asks for all running services. The match compares fully qualified class
	// names.
	val runningServices = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningServices(Integer.MAX_VALUE)

	return runningServices.any { serviceClass.name == it.service.className }

}

fun Activity.getAppDetailSettingIntent()
{
	val localIntent = Intent()
	localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
	localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
	// The package URI tells the settings screen which app to show.
	localIntent.data = Uri.fromParts("package", packageName, null)
	startActivity(localIntent)
}

fun Activity.showAllApp()
{
	val resolveIntent = Intent(Intent.ACTION_MAIN, null)
	resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)

	// 通过查询，获得所有ResolveInfo对象.
	val apps = packageManager.queryIntentActivities(resolveIntent, 0)

	apps.indices
		.map { apps[it] }
		.forEach {
			val pkg = it.activityInfo.packageName
			val cls = it.activityInfo.name
			val title = it.activityInfo.loadLabel(packageManager)
			L.d( "$title ----$pkg----$cls" )
		}
}
