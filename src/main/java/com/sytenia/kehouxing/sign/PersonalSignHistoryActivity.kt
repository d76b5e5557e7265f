/*
 * Shows one student's sign-in history as a paged list, with a header photo and name. initView
 * reads studentId from the intent and builds the presenter and adapter, and initData then asks for
 * the first page, starting from lastDate. Pull-to-refresh and load-more also call
 * presenter.requestHistory, and the presenter answers through showSignHistory or requestFailed.
 * lastDate is the paging cursor that these paths share. While a refresh runs, load-more and
 * further refreshes are switched off until one of the two callbacks turns them back on.
 */
package com.sytenia.kehouxing.sign

import android.support.v7.widget.LinearLayoutManager

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.SignHistoryAdapter
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.extension.isNullOrEmpty
import com.sytenia.kehouxing.extension.delay
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.model.SignHistory
import com.sytenia.kehouxing.model.SignHistoryItem
import com.sytenia.kehouxing.sign.contract.SignHistoryContract
import com.sytenia.kehouxing.sign.presenter.SignHistoryPresenter
import com.sytenia.kehouxing.tools.glide.GlideApp

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.aty_personal_sign_history.*

import org.joda.time.DateTime

/**
 * PersonalSignHistoryActivity
 * 个人签到历史
 */
class PersonalSignHistoryActivity : BaseActivity(), SignHistoryContract.View,
                                    BaseQuickAdapter.RequestLoadMoreListener {
    
    /**
     * Stays 0 until initView reads it; getInt also yields 0 if the key is absent.
     */
    var studentId = 0
    /**
     * Initial cursor, set when the activity object is created, in the same format the server items
     * use.
     */
    var lastDate = DateTime().toString("yyyy-MM-dd HH:mm:ss")
    
    lateinit var presenter: SignHistoryContract.Presenter
    lateinit var adapter: SignHistoryAdapter
    
    override fun layoutId() = R.layout.aty_personal_sign_history
    
    override fun initView() {
        super.initView()
        
        // The !! throws if the activity was started without extras; this must run before initData
        // sends its first request.
        studentId = intent.extras!!.getInt("studentId")
        presenter = SignHistoryPresenter(this, this)
        adapter = SignHistoryAdapter(this)
        
        rv_sign_history.layoutManager = LinearLayoutManager(getActivity())
        rv_sign_history.setHasFixedSize(true)
        rv_sign_history.adapter = adapter
        
        // Caps the recycled-view pool for view type 0 at 20 views.
        if (null != rv_sign_history.recycledViewPool)
            rv_sign_history.recycledViewPool.setMaxRecycledViews(0, 20)
        
        tv_header_title.text = "签到历史"
    }
    
    override fun initListener() {
        super.initListener()
        
        iv_header_back.click {
            onBackPressed()
        }
        
        srf_sign_history.setOnRefreshListener {
            // Stops load-more and a second refresh from firing while the reload is pending.
            adapter.setEnableLoadMore(false)
            srf_sign_history.isEnabled = false
            delay({
                // A pull-to-refresh restarts paging from the current time; the cursor moves only
                // when the answer comes, so a failed refresh leaves it at the last shown item.
                presenter.requestHistory(studentId, DateTime().toString("yyyy-MM-dd HH:mm:ss"), isReload = true)
            }, 400)
        }
        
        adapter.setOnLoadMoreListener(this, rv_sign_history)
    }
    
    override fun initData() {
        super.initData()
        
        presenter.requestHistory(studentId, lastDate, isReload = true)
    }
    
    /**
     * Undoes the refresh lock from initListener and marks the load-more footer as failed, so both
     * gestures can be tried again.
     */
    override fun requestFailed() {
        if (srf_sign_history.isRefreshing)
            srf_sign_history.isRefreshing = false
        
        if (!srf_sign_history.isEnabled)
            srf_sign_history.isEnabled = true
        adapter.setEnableLoadMore(true)
        adapter.loadMoreFail()
    }
    
    override fun showSignHistory(data: SignHistory, isReload: Boolean) {
        GlideApp.with(getContext())
                .load(ServerManager.getServerInfo().imgUrl + data.pic)
                .transforms(CenterCrop(), RoundedCornersTransformation(10, 0))
                .placeholder(R.drawable.pic_default)
                .error(R.drawable.pic_default)
                .into(iv_history_head)
        
        tv_history_name.text = data.name
        
        val datas = ArrayList<SignHistoryItem>()
        // A null or empty page ends load-more and leaves the shown rows as they are, even on a
        // reload.
        if (data.signHistoryList.isNullOrEmpty()) {
            adapter.loadMoreEnd()
        } else {
            adapter.loadMoreComplete()
            
            // Flattens the groups and tags only each group's first item with its dateGroup. For
            // example, groups A [a1, a2] and B [b1] give [a1(A), a2, b1(B)], and empty groups are
            // skipped.
            data.signHistoryList!!.forEach {
                val dateGroup = it.dateGroup
                if (!it.signList.isNullOrEmpty()) {
                    it.signList!![0].dateGroup = dateGroup
                    datas.addAll(it.signList!!)
                }
            }
            // A reload replaces the list, and a load-more appends to it.
            if (isReload) {
                adapter.setNewData(datas)
            } else {
                adapter.addData(datas)
            }
            // The timestamp of the last shown item becomes the cursor for the next load-more
            // request; when every group was empty the cursor stays as it was.
            lastDate = datas.lastOrNull()?.signin_datetime ?: lastDate
        }
        
        // 取消刷新动画
        if (srf_sign_history.isRefreshing)
            srf_sign_history.isRefreshing = false
        
        // 允许下拉刷新
        if (!srf_sign_history.isEnabled)
            srf_sign_history.isEnabled = true
        adapter.setEnableLoadMore(true)
    }
    
    /** 当Recycler刷新到底的时候 */
    override fun onLoadMoreRequested() {
        delay({
            // Continues from the cursor that the last shown page left, after a 300 ms delay.
            presenter.requestHistory(studentId, lastDate, allowPage = true)
        }, 300)
    }
}
