package com.sytenia.kehouxing.http

import java.io.Serializable

//升级内容
class UpdateInfo : Serializable {

    var currentVersionCode: Int = 0       //实时版本
    var updateVersionCode: Int = 0       //升级版本
    var newestVersionCode: Int = 0    //最新版本号
    var minVersionCode: Int = 0         //最低版本
    var isForceUpdate: Boolean = false    //是否强制升级

    var systemUpgrading: Boolean = false  //系统是否在升级中

    var url: String = ""             //升级连接
    /**
     * Absolute file path that UpdateAppManager deletes and then overwrites with the download.
     */
    var target: String = ""  //绝对路径

    var upgradingMessage: String = "" //如果系统在升级中
    var newestVersionTips: String = ""   //当前已经是最新版本了，如果实时版本等于最新版本，那么显示该内容
}
