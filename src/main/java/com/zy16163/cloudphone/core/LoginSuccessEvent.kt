package com.zy16163.cloudphone.core

/**
 * 登录成功、用户信息已保存后发出。
 */
class LoginSuccessEvent
