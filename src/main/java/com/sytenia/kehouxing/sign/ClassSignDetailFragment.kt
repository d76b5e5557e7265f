/*
 * Shows a class's sign-in details as one list of students, with a letter index bar beside it and
 * pull-to-refresh. getInstance packs the arguments that getArgs reads back. initView builds the
 * presenter, adapter and layout manager, which initListener and initData then use. Each request
 * goes through the presenter, whose reply arrives in showDetail or requestError, and both stop the
 * refresh spinner. A ReloadPic event reloads the data only when its student is in the current
 * list.
 */
package com.sytenia.kehouxing.sign

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.ClassSignDetailAdapter
import com.sytenia.kehouxing.common.BaseFragment
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.event.ReloadPic
import com.sytenia.kehouxing.model.SignDetailData
import com.sytenia.kehouxing.model.SignDetailItem
import com.sytenia.kehouxing.sign.contract.ClassSignDetailContract
import com.sytenia.kehouxing.sign.presenter.ClassSignPresenter
import com.sytenia.kehouxing.view.scroll.IndexBar
import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout
import java.util.Collections
import kotlinx.android.synthetic.main.frg_class_sign_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ClassSignDetailFragment : BaseFragment(), ClassSignDetailContract.View {
    lateinit var adapter: ClassSignDetailAdapter
    lateinit var presenter: ClassSignDetailContract.Presenter
    var signType: Int = 0
    lateinit var mLayoutManager: LinearLayoutManager
    var classId: Int? = null
    var currentPubSchoolId: Int? = null

    companion object {
        fun getInstance(
            signType: Int,
            classId: Int? = null,
            currentPubSchoolId: Int? = null
        ): ClassSignDetailFragment {
            val args = Bundle()
            val fragment = ClassSignDetailFragment()
            args.putInt("signType", signType)
            // The optional ids are stored only when given, so the bundle has no key for a missing
            // id.
            if(classId != null) {
                args.putInt("classId", classId)
            }
            if(currentPubSchoolId != null) {
                args.putInt("currentPubSchoolId", currentPubSchoolId)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun setView(): Int = R.layout.frg_class_sign_detail

    override fun getArgs(bundle: Bundle?) {
        // signType falls back to 0 when there is no bundle or no key.
        this.signType = bundle?.getInt("signType", 0) ?: 0
        this.classId = bundle?.getInt("classId")
        this.currentPubSchoolId = bundle?.getInt("currentPubSchoolId")
    }

    private lateinit var notDataView: View

    override fun initView() {
        EventBus.getDefault().register(this)
        super.initView()
        // The parent is passed only for layout parameters and the view is not attached; showDetail
        // later sets it as the adapter's empty view.
        notDataView = layoutInflater.inflate(R.layout.inc_empty, rv_class_sign_detail.parent as ViewGroup, false)

        this.presenter = ClassSignPresenter(this, this)
        this.adapter = ClassSignDetailAdapter(getCurrentActivity(), signType)
        mLayoutManager = LinearLayoutManager(activity)
        rv_class_sign_detail.layoutManager = mLayoutManager
        rv_class_sign_detail.setHasFixedSize(true)
        rv_class_sign_detail.adapter = adapter
    }

    override fun initListener() {
        super.initListener()
        indexBar.setOnLetterChangeListener(object : IndexBar.OnLetterChangeListener {
            override fun onLetterChange(position: Int, letter: String) {
                if ("#" == letter) {
                    //如果选中’#’，则RecyclerView移动到Adapter的头部
                    rv_class_sign_detail.scrollToPosition(0)
                }
                //遍历整个数据集合，如果有拼音的首字母跟IndexBar选中的字母相同，就滚动到对应位置
                for (i in 0 until adapter.data.size) {
                    var pinyin:String? = adapter.getItem(i)!!.pinyin
                    // The first character of pinyin is used, or of studentName when pinyin is
                    // empty, so "Amy" gives "A".
                    val firstPinyin = if (TextUtils.isEmpty(pinyin)) {
                        adapter.getItem(i)!!.studentName!![0].toString()
                    } else {
                        pinyin!![0].toString()
                    }
                    // The letter is compared ignoring case, so "a" matches "A". The first matching
                    // item is scrolled to the top of the list, and the loop stops there.
                    if (letter.compareTo(firstPinyin, true) == 0) {
                        mLayoutManager.scrollToPositionWithOffset(i, 0)
                        break
                    }
                }
            }
        })
        // Each pull-down repeats the request with the same class, sign type and school ids as the
        // first load.
        RxSwipeRefreshLayout.refreshes(srl_class_sign_detail).subscribe {
            presenter.requestSignDetailByNet(classId, signType, currentPubSchoolId)
        }

        // A tapped student opens their personal sign history, with only studentId passed on.
        adapter.setOnItemClickListener { _, _, i ->
            val signDetailItem = adapter.getItem(i)!!
            val bundle = Bundle()
            bundle.putInt("studentId", signDetailItem.studentId)
            startActivity(PersonalSignHistoryActivity::class.java, bundle)
        }
    }

    override fun initData() {
        super.initData()
        presenter.requestSignDetailByNet(classId, signType, currentPubSchoolId)
    }

    /**
     * Events for students not in the current list are ignored.
     */
    @Subscribe
    fun reloadPic(reloadPic: ReloadPic) {
        L.i(reloadPic.studentId)
        val find = adapter.data.find {
            it.studentId == reloadPic.studentId
        }

        if(find != null) {
            L.i("dd")
            presenter.requestSignDetailByNet(classId, signType, currentPubSchoolId)
        }


    }

    /**
     * On failure only the spinner stops, and the list already shown stays as it was.
     */
    override fun requestError() {
        srl_class_sign_detail.isRefreshing = false
    }

    override fun showDetail(data: List<SignDetailData>) {
        srl_class_sign_detail.isRefreshing = false
        // On an empty result the empty view takes the place of the old students and letters.
        if(data.isEmpty()){
            adapter.setEmptyView(notDataView)
            indexBar.letters = mutableListOf()
            // Passing null clears the old rows, so the empty view is shown.
            adapter.setNewData(null)
        } else {
            // The index bar gets one letter per group, taken from the data itself, so letters with
            // no students never appear.
            val letterList = data.map {
                it.letter
            }.toMutableList()
            val signDetailItemList = ArrayList<SignDetailItem>()
            data.forEach {
                it.studentList.forEach { studentItem ->
                    studentItem.pinyin = studentItem.studentName
                    signDetailItemList.add(studentItem)
                }
            }
            // The flattened students follow SignDetailItem's own ordering. The letters are sorted
            // as strings, so ["C","A","B"] becomes ["A","B","C"].
            Collections.sort(signDetailItemList)
            Collections.sort(letterList)
            indexBar.letters = letterList
            adapter.setNewData(signDetailItemList)
        }
    }

    /**
     * Adds nothing to the base class's handling of results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
