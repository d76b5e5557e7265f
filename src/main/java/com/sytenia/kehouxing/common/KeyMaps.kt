package com.sytenia.kehouxing.common

class KeyMaps {

    companion object {
        /**
         * Request codes must stay distinct from each other within a screen that handles several
         * results.
         */
        const val INSTALL_PACKAGES_CODE = 6             //判断是否有权限代码
        const val INSTALL_REQUEST_CODE = 5              //安装请求 定值 无意义
        const val RESULT_REQUEST_CODE = 4               //结果请求 定值 无意义
        const val IMAGE_REQUEST_CODE = 0                //相册获取图片 定值 无意义
        const val CAMERA_REQUEST_CODE = 1               //拍照权限 定值 无意义
        const val GET_UNKNOWN_APP_SOURCES = 7           //安装权限 定值 无意义
        const val IMAGE_FILE_TYPE = "image/*"           //打开图片文件 定值 无意义
        /**
         * Intent action and extra keys for the system crop activity; the key strings must match
         * its spelling exactly.
         */
        const val IMAGE_CUTTING_PARMETERS_PACK_NAME = "com.android.camera.action.CROP"        //裁剪 定值 无意义
        const val IMAGE_CUTTING_PARMETERS_CROP = "crop"                                       //裁剪 true 定值 无意义
        const val IMAGE_CUTTING_PARMETERS_ASPECTX = "aspectX"                                 //裁剪后宽比例 定值 无意义
        const val IMAGE_CUTTING_PARMETERS_ASPECTY = "aspectY"                                 //裁剪后高比例 定值 无意义
        const val IMAGE_CUTTING_PARMETERS_OUTPUTX = "outputX"                                 //裁剪后宽 定值 无意义
        const val IMAGE_CUTTING_PARMETERS_OUTPUTY = "outputY"                                 //裁剪后高 定值 无意义
        const val IMAGE_CUTTING_PARMETERS_SCALE = "scale"                                     //裁剪后比例 true 定值 无意义
        const val IMAGE_CUTTING_PARMETERS_RETURN_DATA = "return-data"                         //是否返回data 定值 无意义
        const val IMAGE_CUTTING_PARMETERS_SCALEUPIFNEED = "scaleUpIfNeeded"                   //是否允许放大不足 true 定值 无意义

        //友盟 在线配置参数
        const val UMENG_ONLINE_CONFIG_MIN_CODE = "oldestAndroidUpgradeVersion"  //最小支持的VersionCode
        /**
         * Keys read from the online configuration; renaming one here breaks the match with the
         * values stored remotely.
         */
        const val UMENG_ONLINE_CONFIG_SYSTEM_UPGRADING = "systemUpgrading"      //系统升级(维护)中
        const val UMENG_ONLINE_CONFIG_UPGRADING_TIP = "upgradingMessage"        //升级提示
        const val UMENG_ONLINE_CONFIG_FORCE_UPGRADE = "forceAndroidUpgrade"     //是否强制升级
        const val UMENG_ONLINE_CONFIG_APK_URL = "androidDownloadAddress"        //下载地址
    }
}
