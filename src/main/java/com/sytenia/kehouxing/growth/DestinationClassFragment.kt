/*
 * Shows the teacher's classes as a vertical list headed by a synthetic "全部选中" row, and reports the
 * checked classes to the hosting PublishGrowthRecordActivity after every tap. initView creates the
 * adapter that both initListener and the request callback use, so it must run before them.
 * initData asks for the teacher's information, and the success callback replaces the adapter data.
 * The click handler changes the isSelectFlag fields of the items and then recomputes the whole
 * selection from them.
 */
package com.sytenia.kehouxing.growth

import android.support.v7.widget.LinearLayoutManager

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.SendClassAdapter
import com.sytenia.kehouxing.common.BaseFragment
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.main.PersonalInterActor
import com.sytenia.kehouxing.model.ClassItem
import com.sytenia.kehouxing.model.InfoData

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.frg_growth_recore_publish_class.*

class DestinationClassFragment : BaseFragment() {

    // Set in initView. Reading it earlier throws UninitializedPropertyAccessException.
    lateinit var sendClassAdapter: SendClassAdapter

    override fun setView(): Int {
        return R.layout.frg_growth_recore_publish_class
    }

    override fun initView() {
        super.initView()
        sendClassAdapter = SendClassAdapter(currentActivity)

        rv_growth_record_send_class.layoutManager = LinearLayoutManager(currentActivity, LinearLayoutManager.VERTICAL, false)
        rv_growth_record_send_class.setHasFixedSize(true)
        rv_growth_record_send_class.adapter = sendClassAdapter
    }

    override fun initListener() {
        super.initListener()
        sendClassAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                // Row 0 is always the select-all row added in requestAllClass. Its current flag
                // decides the result: if it is checked, a tap clears every row, otherwise it
                // checks every row, itself included.
                val data = sendClassAdapter.getItem(0)!!
                if (data.isSelectFlag) {
                    for (datum in sendClassAdapter.data) {
                        datum.isSelectFlag = false
                    }
                } else {
                    for (datum in sendClassAdapter.data) {
                        datum.isSelectFlag = true
                    }
                }
            } else {
                // Toggling a single class always unchecks the select-all row, so that row stays
                // checked only after a select-all tap.
                sendClassAdapter.getItem(0)!!.isSelectFlag = false
                val item = sendClassAdapter.getItem(position)!!
                item.isSelectFlag = !item.isSelectFlag
            }
            sendClassAdapter.notifyDataSetChanged()

            // The classId -1 row is dropped, so only real classes are sent. For example, rows
            // [all, A, B] all checked send [A, B]. The cast throws if the fragment is hosted by
            // another activity.
            sendClassAdapter.data
                    .filter { data -> data.isSelectFlag }
                    .filter { data -> data.classId != -1 }
                    .let {
                        (currentActivity as PublishGrowthRecordActivity).setSendClass(it)
                    }
        }
    }

    override fun initData() {
        super.initData()
        requestAllClass()
    }

    private fun requestAllClass() {
        val schoolId = getInt("user_school_id", 0)
        val teacherId = getInt("login_id", 0)

        val observer = object : HttpRxObserver<HttpResult<InfoData>>(javaClass.simpleName + "##requestAllClass") {
            override fun onStart(d: Disposable) {
                showLoadingDialog(R.string.loading)
            }

            override fun onError(e: ApiException) {
                hideLoadingDialog()
                accessError(e)
            }

            override fun onSuccess(result: HttpResult<InfoData>) {
                hideLoadingDialog()
                // Only status 200 fills the list. Any other status shows statusText and leaves the
                // adapter unchanged.
                if (result.status == 200) {
                    val arrayList = ArrayList<ClassItem>()
                    // The synthetic row uses classId -1 and position 0, which the click handler
                    // and the selection filter both depend on.
                    arrayList.add(ClassItem(-1, "全部选中"))
                    // If classData is null, the list holds only the select-all row.
                    result.data.classData?.let {
                        arrayList.addAll(it)
                    }
                    sendClassAdapter.setNewData(arrayList)
                } else {
                    onTip(result.statusText)
                }
            }
        }

        // Subscribing starts the request. onStart shows the loading dialog, and both onError and
        // onSuccess hide it.
        PersonalInterActor()
                .getTeacherInformation(schoolId, teacherId)
                .getObservable()
                .subscribe(observer)
    }

    companion object {
        fun getInstance(): DestinationClassFragment {
            return DestinationClassFragment()
        }
    }
}
