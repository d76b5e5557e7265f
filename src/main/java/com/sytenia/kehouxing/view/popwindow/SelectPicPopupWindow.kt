/*
 * Popup window offering a local-picture button, a take-photo button and a cancel button from
 * pop_select_pic. Only cancel is wired here, and it dismisses the window. The other two are public
 * fields that callers must give click handlers before showing the popup. The window spans the full
 * width, wraps its height, takes focus and has a white background.
 */
package com.sytenia.kehouxing.view.popwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.extension.click

/*
 * 选择本地照片或者拍照功能
 */

class SelectPicPopupWindow(val activity: BaseActivity) : PopupWindow(activity) {


    /**
     * The root view inflated from the layout, set as the popup's content.
     */
    var mMenuView: View
    var selectLocal: Button
    var photograph: Button
    var cancelPopWindow: Button

    init {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the window's own width and height set below decide its size.
        mMenuView = inflater.inflate(R.layout.pop_select_pic, null)
        // The casts throw if these ids are missing or are not Buttons.
        selectLocal = mMenuView.findViewById(R.id.local_picture) as Button
        photograph = mMenuView.findViewById(R.id.photograph) as Button
        cancelPopWindow = mMenuView.findViewById(R.id.cancel_popupwindow) as Button
        cancelPopWindow.click {
            dismiss()
        }

        // 导入布局
        this.setContentView(mMenuView)
        // 设置弹出窗口的宽
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置弹出窗口的高
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置弹出窗口可点击
        this.isFocusable = true
        // 实例化一个颜色的弹出窗口
        val dw = ColorDrawable(Color.WHITE)
        // 设置Pop弹出窗口的背景颜色
        this.setBackgroundDrawable(dw)

    }

}
