/*
 * Shows the teacher's students in a five-column grid, toggles a student's isSelected flag on each
 * tap, and sends the full current selection to the hosting PublishGrowthRecordActivity. initView
 * must create listAdapter before initListener attaches the handler and before the request callback
 * fills it. initData loads the students through GrowthInterActor, and the adapter data is replaced
 * on success.
 */
package com.sytenia.kehouxing.growth

import android.support.v7.widget.OrientationHelper

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.StudentListAdapter
import com.sytenia.kehouxing.common.BaseFragment
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.StudentInfo
import com.sytenia.kehouxing.view.recycleview.FullyGridLayoutManager

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.frg_growth_recore_publish_person.*

class DestinationPersonFragment : BaseFragment() {

    // Lateinit: it is assigned in initView, and any access before that throws.
    lateinit var listAdapter: StudentListAdapter

    override fun setView(): Int {
        return R.layout.frg_growth_recore_publish_person
    }

    override fun initView() {
        super.initView()
        listAdapter = StudentListAdapter(currentActivity)

        rv_growth_record_send_person.layoutManager = FullyGridLayoutManager(currentActivity, 5, OrientationHelper.VERTICAL, false)
        rv_growth_record_send_person.adapter = listAdapter
    }

    override fun initListener() {
        super.initListener()
        listAdapter.setOnItemClickListener { _, _, position ->
            val studentInfo = listAdapter.getItem(position)!!
            studentInfo.isSelected = !studentInfo.isSelected
            listAdapter.notifyDataSetChanged()

            // Null entries are skipped, and the selection is rebuilt from all rows on every tap,
            // not just from the changed one.
            listAdapter.data
                    .filterNotNull()
                    .filter { data -> data.isSelected }
                    .let {
                        (currentActivity as PublishGrowthRecordActivity).setSendPersonal(it)
                    }
        }
    }

    override fun initData() {
        super.initData()
        // Unlike the class fragment, no explicit default is passed here.
        val teacherId = getInt("login_id")
        val observer = object : HttpRxObserver<HttpResult<List<StudentInfo>>>(this.javaClass.simpleName + "##getStudentListByTeacherId") {
            override fun onStart(d: Disposable) {
                showLoadingDialog(R.string.loading)
            }

            override fun onError(e: ApiException) {
                hideLoadingDialog()
                accessError(e)
            }

            // result.data goes to the adapter without checking result.status, unlike the class
            // list request.
            override fun onSuccess(result: HttpResult<List<StudentInfo>>) {
                hideLoadingDialog()
                listAdapter.setNewData(result.data)
            }
        }

        GrowthInterActor().getStudentListByTeacherId(teacherId)
                .getObservable()
                .subscribe(observer)
    }

    companion object {
        fun getInstance(): DestinationPersonFragment {
            return DestinationPersonFragment()
        }
    }
}
