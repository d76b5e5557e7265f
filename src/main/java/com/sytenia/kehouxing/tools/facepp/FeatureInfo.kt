/*
 * Pairs one face's feature bytes with its saved crop path.
 */
package com.sytenia.kehouxing.tools.facepp

/**
 * 一张人脸的特征值和它裁剪图片的保存路径
 */
class FeatureInfo {
    var feature: ByteArray? = null
    var imgFilePath = ""
}
