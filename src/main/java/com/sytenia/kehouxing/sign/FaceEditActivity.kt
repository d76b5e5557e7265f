/*
 * Shows a student's current face photo and lets the teacher retake it. startAction passes a
 * SignDetailItem in the intent and expects a result. initView reads that item and sets up the list
 * and title. initData then fills the adapter with exactly one FaceItem, taken from the item's own
 * picture or else fetched from the server, falling back to an empty-url placeholder. The camera is
 * opened through startCamera, and a successful result for request code 884 is passed back to the
 * caller before closing.
 */
package com.sytenia.kehouxing.sign

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.FaceEditAdapter
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.FaceItem
import com.sytenia.kehouxing.model.SignDetailItem

import io.reactivex.disposables.Disposable

class FaceEditActivity : BaseActivity() {
    companion object Companion {
        private var STUDENT = "student"
        fun startAction(activity: BaseActivity, detailItem: SignDetailItem) {
            val intent = Intent(activity, FaceEditActivity::class.java)
            intent.putExtra(STUDENT, detailItem)
            // The caller receives this screen's result under request code 883.
            activity.startActivityForResult(intent, 883)
        }
    }

    override fun layoutId(): Int {
        return R.layout.aty_face_edit
    }

    override fun initView() {
        super.initView()
        // The !! throws if the activity was started without extras, so it must be opened through
        // startAction, which always supplies the item under the STUDENT key.
        student = intent.extras!!.getSerializable(STUDENT) as SignDetailItem
        L.d(student.studentId)
        L.d(student.studentName)
        adapter = FaceEditAdapter(this)
        findViewById<RecyclerView>(R.id.rv_face_edit).layoutManager = LinearLayoutManager(getActivity())
        findViewById<RecyclerView>(R.id.rv_face_edit).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_face_edit).adapter = adapter
        // An empty name falls back to a fixed header text so the title is never blank.
        if (student.studentName.isEmpty()) {
            findViewById<TextView>(R.id.tv_header_title).text = "学生名"
        } else {
            findViewById<TextView>(R.id.tv_header_title).text = student.studentName
        }

    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.iv_header_back).click {
            onBackPressed()
        }

    }

    /**
     * Assigned in initView from the intent; initData reads it, so it must be set before initData
     * runs.
     */
    lateinit var student: SignDetailItem
    lateinit var adapter: FaceEditAdapter
    override fun initData() {
        super.initData()
        val schoolId = "user_school_id".getInt()

        // A picture already on the item is used directly; only a null or empty one triggers a
        // server request.
        if (student.studentPic.isNullOrEmpty()) {

            val observer = object : HttpRxObserver<HttpResult<Array<String>>>(javaClass.simpleName + "##getFaceUsersPic") {

                override fun onStart(d: Disposable) {
                    showLoadingDialog(R.string.loading)
                }

                // On failure a placeholder with an empty url is shown, so the list still has its
                // single editable row before the error is reported.
                override fun onError(e: ApiException) {
                    hideLoadingDialog()
                    val data = mutableListOf<FaceItem>()
                    data.add(FaceItem("", 1, R.drawable.face_demo1))
                    adapter.setNewData(data)
                    accessError(e)
                }

                override fun onSuccess(result: HttpResult<Array<String>>) {
                    hideLoadingDialog()
                    if (result.status == 200) {
                        // Only the first returned picture is used; any further entries are
                        // ignored.
                        if (result.data.isNotEmpty()) {
                            val data = mutableListOf<FaceItem>()
                            data.add(FaceItem(result.data[0], 1, R.drawable.face_demo1))
                            adapter.setNewData(data)
                        } else {
                            val data = mutableListOf<FaceItem>()
                            data.add(FaceItem("", 1, R.drawable.face_demo1))
                            adapter.setNewData(data)
                        }
                    } else {
                        // A non-200 status only shows the message; the adapter keeps whatever it
                        // held and gets no placeholder row.
                        onTip(result.statusText)
                    }
                }
            }
            // The safe call means nothing is subscribed, and no loading dialog appears, if
            // getObservable returns null.
            ClockInterActor().getFaceUsersPic(student.studentId, schoolId).getObservable(this)?.subscribe(observer)

        } else {
            val data = mutableListOf<FaceItem>()
            data.add(FaceItem(student.studentPic, 1, R.drawable.face_demo1))
            adapter.setNewData(data)
        }

    }


    fun startCamera(pic: String? = null) {
        // Opens CameraActivity with 0, the student id and the name; the pic argument is not passed
        // on.
        CameraActivity.startAction(getActivity(), 0, student.studentId, student.studentName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result code is ignored and leaves this screen open.
        if (requestCode == 884 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
