/*
 * Badge-screen presenter that adds nothing to BasePresenter. It only passes the view, and
 * PublishGrowthRecordBadgeActivity as the lifecycle, to it.
 */
package com.sytenia.kehouxing.growth.presenter

import com.sytenia.kehouxing.common.BasePresenter
import com.sytenia.kehouxing.growth.PublishGrowthRecordBadgeActivity
import com.sytenia.kehouxing.growth.contract.BadgeContract

class BadgePresenter(val viewInterface: BadgeContract.View, val lifecycle: PublishGrowthRecordBadgeActivity)
    : BasePresenter<BadgeContract.View, PublishGrowthRecordBadgeActivity>(viewInterface, lifecycle), BadgeContract.Presenter
