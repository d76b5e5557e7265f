/*
 * Shows a class's sign-in status on three pager pages (not signed, signed, on leave), whose tab
 * titles carry counts from the presenter, and lets the user filter by a school picked from a grid
 * that drops down under the header title. initView reads the intent extras and sets up the pager,
 * and initData asks for the first counts. Every count result passes through showNumDetail, which
 * rebuilds both tabs and fragments. Tapping the title requests the school list, and its result
 * opens the grid; picking a different school stores its id and requests the counts again. The
 * title click, the grid handler and onBackPressed keep openFlag, the arrow drawable and the grid's
 * visibility in step.
 */
package com.sytenia.kehouxing.sign

import android.graphics.drawable.Drawable
import android.support.v4.view.ViewPager
import android.view.View
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.adapter.BaseFragmentStateAdapter
import com.sytenia.kehouxing.adapter.ResultHandler
import com.sytenia.kehouxing.adapter.TextAdapter
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.extension.DisplayUtil
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.model.ClassData
import com.sytenia.kehouxing.model.PubSchoolItem
import com.sytenia.kehouxing.model.TabEntity
import com.sytenia.kehouxing.sign.contract.ClassSignInfoContract
import com.sytenia.kehouxing.sign.presenter.ClassSignInfoPresenter
import kotlinx.android.synthetic.main.aty_class_sign_info.*

class ClassSignInfoActivity : BaseActivity(), ClassSignInfoContract.View {
    // Status codes handed to each ClassSignDetailFragment; LEAVE is also stored in currentItem as
    // a marker that showNumDetail reads.
    companion object {
        const val NOSIGN = 0
        const val SIGNED = 1
        const val LEAVE = -1
    }

    var classId = 0
    // True while the grid is closed, so a title tap fetches schools; only initGridView sets it
    // false, after the grid is shown.
    private var openFlag = true
    lateinit var rightDown: Drawable
    lateinit var rightUp: Drawable
    var className = "全部学校"
    // 0 means no school filter, matching the id of the all-classes entry added to the grid.
    var currentPubSchoolId = 0
    // Pager page to show when counts arrive, first taken from the "type" extra and later set to
    // LEAVE after a school pick.
    var currentItem = 0
    lateinit var presenter: ClassSignInfoContract.Presenter
    lateinit var fragmentAdapter: BaseFragmentStateAdapter
    lateinit var unsignFragment: ClassSignDetailFragment
    lateinit var signFragment: ClassSignDetailFragment
    lateinit var leaveFragment: ClassSignDetailFragment

    override fun layoutId(): Int {
        return R.layout.aty_class_sign_info
    }

    override fun initView() {
        super.initView()
        presenter = ClassSignInfoPresenter(this, this)

        classId = intent.extras.getInt("classId", 0)
        currentItem = intent.extras.getInt("type", 0)
        className = intent.extras.getString("className") ?: className
        rightDown = resources.getDrawable(R.drawable.class_pulldown)
        rightUp = resources.getDrawable(R.drawable.class_upward)
        tv_header_title.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDown, null)
        tv_header_title.compoundDrawablePadding = DisplayUtil.dip2px(context, 6f)
        tv_header_right.visibility = View.VISIBLE
        tv_header_right.text = "智能签到"
        tv_header_title.text = className
        // With exactly three pages, a limit of 3 keeps every fragment alive while the user swipes.
        vp_class_sign_info.offscreenPageLimit = 3
        fragmentAdapter = BaseFragmentStateAdapter(supportFragmentManager)
        vp_class_sign_info.adapter = fragmentAdapter
    }

    override fun initListener() {
        super.initListener()
        ctl_class_sign_info.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vp_class_sign_info.setCurrentItem(position, true)
            }

            override fun onTabReselect(position: Int) {

            }
        })
        vp_class_sign_info.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                ctl_class_sign_info.currentTab = position
            }

        })
        iv_header_back.click {
            onBackPressed()
        }
        tv_header_right.click {
            FacePlusActivity.startAction(activity)
        }
        tv_header_title.click {
            // When closed, the grid opens only once the presenter calls back into
            // requestAllPubSchool; when open, it closes at once without a request.
            if (openFlag) {
                presenter.requestPubSchool()
            } else {
                openFlag = true
                tv_header_title.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDown, null)
                gv_class.visibility = View.GONE
            }
        }
    }

    override fun initData() {
        super.initData()
        presenter.requestNumDetail(classId)
    }

    override fun showNumDetail(data: ClassData) {
        val tabData = ArrayList<CustomTabEntity>()
        // Titles are built once and used both for the tab strip and as the adapter's page titles.
        val titles = listOf("未签到(${data.noSiginStuNum})", "已签到(${data.siginStuNum})", "已请假(${data.leaveStuNum})")
        for (title in titles) {
            tabData.add(TabEntity(title))
        }
        ctl_class_sign_info.setTabData(tabData)
        // New fragments are made on every count result and carry the current school id, so each
        // list follows the active filter.
        unsignFragment = ClassSignDetailFragment.getInstance(NOSIGN, classId, currentPubSchoolId)
        signFragment = ClassSignDetailFragment.getInstance(SIGNED, classId, currentPubSchoolId)
        leaveFragment = ClassSignDetailFragment.getInstance(LEAVE, classId, currentPubSchoolId)
        val fragments = arrayOf(unsignFragment, signFragment, leaveFragment)
        fragmentAdapter.refresh(fragments.toList(), titles)

        // For example, if the screen is opened with type 1, the first result shows the signed
        // page; after a school pick currentItem is -1, so this branch is skipped.
        if (currentItem != LEAVE) {
            vp_class_sign_info.currentItem = currentItem
        }
    }

    private fun initGridView(pubSchools: List<PubSchoolItem>) {
        val data = ArrayList<PubSchoolItem>()
        // Id 0 clears the filter. Because this entry sits at position 0, each school in the grid
        // sits one place after its index in pubSchools.
        data.add(PubSchoolItem(0, "全部班级", true))
        data.addAll(pubSchools)
        tv_header_title.setCompoundDrawablesWithIntrinsicBounds(null, null, rightUp, null)
        gv_class.visibility = View.VISIBLE
        val adapter = TextAdapter(this, data, currentPubSchoolId)
        gv_class.adapter = adapter
        adapter.setOnResultHandler(object : ResultHandler {
            override fun handle(pos: Int) {
                val select = data[pos]
                // Tapping the school that is already selected does nothing, and the grid stays
                // open.
                if (currentPubSchoolId != select.pubSchoolId) {
                    data.forEach {
                        it.isSelectFlag = false
                    }
                    select.isSelectFlag = true
                    adapter.notifyDataSetChanged()
                    currentPubSchoolId = data[pos].pubSchoolId
                    openFlag = true
                    tv_header_title.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDown, null)
                    gv_class.visibility = View.GONE

                    // With no filter, the header title goes back to the class name taken from the
                    // intent.
                    if (currentPubSchoolId == 0) {
                        tv_header_title.text = className
                    } else {
                        tv_header_title.text = data[pos].pubSchoolName
                    }
                    // keeps the pager on its current page when the tabs are rebuilt
                    currentItem = LEAVE
                    presenter.requestNumDetail(classId, data[pos].pubSchoolId)
                }
            }
        })
        // Set last, after the handler is attached, so the next title tap closes the grid instead
        // of fetching again.
        openFlag = false
    }

    override fun requestAllPubSchool(data: List<PubSchoolItem>) {
        initGridView(data)
    }

    override fun onBackPressed() {
        // While the grid is open, Back only closes it, and a second press leaves the screen.
        if (gv_class.visibility == View.VISIBLE) {
            openFlag = true
            tv_header_title.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDown, null)
            gv_class.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }
}
