package com.sytenia.kehouxing.common

/***
 *@desc : MVP模式 Presenter 基类
 */
interface IBaseP
