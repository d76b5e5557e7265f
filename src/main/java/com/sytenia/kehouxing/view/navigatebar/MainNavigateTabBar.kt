/*
 * A bottom tab bar that switches fragments in one container. addTab appends an equal-width
 * icon-and-title cell and a holder whose index is its position. Selecting a tab restyles every
 * cell, hides the other tabs' fragments, and shows or creates the chosen one. Each fragment is
 * tagged by its class name, so each class gets a single reused instance. setDefaultSelectedTab and
 * setCurrentSelectedTab share that path, and the latter also calls the listener. Tabs without a
 * fragment class get no click handler, and select ignores them.
 */
package com.sytenia.kehouxing.view.navigatebar

import android.content.Context
import android.content.ContextWrapper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sytenia.kehouxing.R

/**
 * 底部导航栏：每个 tab 有图标、选中图标和标题，对应一个 Fragment（反射创建），
 * 在布局中 id 为 main_container 的容器里显示/隐藏；Fragment 为 null 的 tab 是空位。
 */
class MainNavigateTabBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    class TabParam(val iconRes: Int, val selectedIconRes: Int, val title: String)

    class ViewHolder(val tabIndex: Int, val fragmentClass: Class<*>?, val param: TabParam,
                     val icon: ImageView, val title: TextView)

    private val holders = mutableListOf<ViewHolder>()
    private var tabSelectListener: ((ViewHolder) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    fun addTab(fragmentClass: Class<*>?, param: TabParam) {
        val tab = LinearLayout(context)
        tab.orientation = VERTICAL
        tab.gravity = Gravity.CENTER
        val icon = ImageView(context)
        // 24 dp in pixels, for example 72 at density 3.
        val size = (24 * resources.displayMetrics.density).toInt()
        tab.addView(icon, LayoutParams(size, size))
        val title = TextView(context)
        title.text = param.title
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        tab.addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Width 0 with weight 1 splits the bar equally among the tabs.
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))

        val holder = ViewHolder(holders.size, fragmentClass, param, icon, title)
        holders.add(holder)
        showTabStyle(holder, false)
        if (fragmentClass != null) tab.setOnClickListener { setCurrentSelectedTab(holder.tabIndex) }
    }

    fun setTabSelectListener(listener: (ViewHolder) -> Unit) {
        tabSelectListener = listener
    }

    /** 初始显示的 tab，不回调监听 */
    fun setDefaultSelectedTab(index: Int) {
        select(index)
    }

    fun setCurrentSelectedTab(index: Int) {
        select(index)
        // For a placeholder index, select changes nothing, yet the listener is still called; an
        // index outside the added tabs throws.
        tabSelectListener?.invoke(holders[index])
    }

    private fun select(index: Int) {
        val holder = holders[index]
        val cls = holder.fragmentClass ?: return
        val manager = findActivity().supportFragmentManager
        val transaction = manager.beginTransaction()
        holders.forEach {
            showTabStyle(it, it.tabIndex == index)
            if (it.tabIndex != index && it.fragmentClass != null) {
                // Only fragments already added under their tag are hidden; tabs never opened have
                // none yet.
                manager.findFragmentByTag(it.fragmentClass.name)?.let { f -> transaction.hide(f) }
            }
        }
        val fragment = manager.findFragmentByTag(cls.name)
        if (fragment == null) {
            // Created by reflection, which needs a public no-argument constructor.
            transaction.add(R.id.main_container, cls.newInstance() as Fragment, cls.name)
        } else {
            transaction.show(fragment)
        }
        // Commits even after state has been saved, accepting that the change can be lost on
        // restore.
        transaction.commitAllowingStateLoss()
    }

    private fun showTabStyle(holder: ViewHolder, selected: Boolean) {
        val iconRes = if (selected) holder.param.selectedIconRes else holder.param.iconRes
        // A resource of 0 leaves the previous image in place.
        if (iconRes != 0) holder.icon.setImageResource(iconRes)
        holder.title.setTextColor(ContextCompat.getColor(context, if (selected) R.color.bar_text_select else R.color.text_gray))
    }

    private fun findActivity(): FragmentActivity {
        var ctx = context
        // Unwraps ContextWrapper layers, such as a themed wrapper, until it reaches the activity.
        while (ctx !is FragmentActivity) ctx = (ctx as ContextWrapper).baseContext
        return ctx
    }
}
