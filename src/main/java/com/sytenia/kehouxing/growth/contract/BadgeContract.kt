package com.sytenia.kehouxing.growth.contract

import com.sytenia.kehouxing.common.IBaseP
import com.sytenia.kehouxing.common.IBaseV

/**
 * 选择徽章页面: the screen makes its own requests through GrowthInterActor, so neither side adds
 * members.
 */
interface BadgeContract {

    /**
     * This adds nothing to IBaseV. Loading, tips and errors come from there.
     */
    interface View : IBaseV

    interface Presenter : IBaseP

}
