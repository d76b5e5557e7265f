package com.sytenia.kehouxing.event

/**
 * 退出登录
 */
class KickOut
