package com.fenrarex.xrush.toothbrush.uitl

/**
 * 退出登录时不清除的数据（协议、引导）
 */
object SPUtilNO : SPStore("xrush_no")
