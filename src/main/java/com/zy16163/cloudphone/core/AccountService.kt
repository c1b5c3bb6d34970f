package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.account.data.UserInfoResponse

/**
 * 当前登录用户的信息（插件 "account" 登记，实现为 [UserInfoHolder]）。
 */
interface AccountService {
    /** 最近一次取到的用户信息；未登录或已退出时为 null。 */
    fun get(): UserInfoResponse?
}
