/*
 * Shows a full-width dialog at the bottom of the screen with a list of classes. Each tap toggles a
 * class's selection flag, and confirming passes the ids of all flagged classes to the
 * ResultHandler. The constructor builds the adapter, then the dialog, then wires the views, so
 * setData, show and dismiss work right after construction. Selection state lives only in the
 * ClassData objects the adapter holds.
 */
package com.sytenia.kehouxing.view.dialog

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.SignOutAdapter
import com.sytenia.kehouxing.model.ClassData

/**
 * 班级选择的弹出
 */
class CustomClassPicker(val context: Context, val resultHandler: ResultHandler) {

    private lateinit var singOutAdapter: SignOutAdapter;
    private var selectedPos = 0
    lateinit var dialog: Dialog

    /**
     * The adapter must exist and the dialog must be built before initView, which looks up views in
     * the dialog's layout and attaches the adapter.
     */
    init {
        singOutAdapter = SignOutAdapter(context)
        initDialog()
        initView()

    }

    private fun initDialog() {
        dialog = Dialog(context, R.style.picker_dialog)
        dialog.setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.picker_class)
        val window: Window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        val lp = window.attributes // 获取对话框当前的参数值
        // Setting the width to the screen's pixel width, with bottom gravity, makes the dialog
        // span the whole bottom edge.
        lp.width = dm.widthPixels
        window.attributes = lp
    }

    private fun initView() {
        val rvClass: RecyclerView = dialog.findViewById(R.id.lv_class)
        val tvMakesure: TextView = dialog.findViewById(R.id.tv_makesure)
        val tvTitle: TextView = dialog.findViewById(R.id.tv_title)

        tvTitle.setOnClickListener({ dialog.dismiss() })
        tvMakesure.setOnClickListener {
            // Flagged ids are collected in list order: flags true, false, true over ids 4, 7, 9
            // give [4, 9]. With nothing flagged an empty list is passed, and the dialog stays open
            // either way.
            val classIds = singOutAdapter.data.filter { it.isSelectFlag }
                    .map { it.classId }
            resultHandler.handle(classIds)

        }

        rvClass.layoutManager = LinearLayoutManager(context)
        rvClass.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        rvClass.setHasFixedSize(true)
        rvClass.adapter = singOutAdapter
        // A tap flips that item's flag, so several classes can be picked and a second tap
        // deselects one.
        singOutAdapter.setOnItemClickListener { adapter, view, position ->
            val classData: ClassData = singOutAdapter.getItem(position) ?: throw NullPointerException()
            classData.apply {
                isSelectFlag = !isSelectFlag
            }
            singOutAdapter.notifyDataSetChanged()
        }
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun setData(data: ArrayList<ClassData>) {
        singOutAdapter.setNewData(data)
        singOutAdapter.notifyDataSetChanged()
    }
}
