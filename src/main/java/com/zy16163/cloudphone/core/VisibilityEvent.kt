package com.zy16163.cloudphone.core

/** 登录页返回按钮是否显示（粘性事件）。 */
class VisibilityEvent(val isVisible: Boolean)
