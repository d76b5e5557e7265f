package com.sytenia.kehouxing.view.dialog

import com.afollestad.materialdialogs.MaterialDialog
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/**
 * 拍摄或相册选择dialog
 */
class GrowthPublicDialog {
    /**
     * Offers camera or gallery; either choice opens the picture selector for images only.
     */
    fun show(activity: BaseActivity) {
        MaterialDialog.Builder(activity)
                .items("拍摄", "从相册选择")
                .itemsCallback { dialog, view, which, text ->
                    if (text == "拍摄") {
                        startGrowthActivity(activity, true)
                    } else {
                        startGrowthActivity(activity, false)
                    }
                }.show()
    }


    private fun startGrowthActivity(activity: BaseActivity, isCamera: Boolean) {
        val model: PictureSelectionModel =
                if (isCamera) {
                    PictureSelector.create(activity)
                            .openCamera(PictureMimeType.ofImage())
                } else {
                    PictureSelector.create(activity)
                            .openGallery(PictureMimeType.ofImage())
                }
        // Up to 9 and at least 1 image, 3 per row, multi-select; cropping is off, so the crop
        // settings below take no effect.
        model.theme(R.style.picture_default_style)
                .maxSelectNum(9)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(false)// 是否可预览视频 true or false
                .enablePreviewAudio(false)// 是否可播放音频 true or false
                .isCamera(isCamera)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步false或异步true 压缩 默认同步
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
    }
}
