/*
 * One volatile field makes the latest set visible to get on any thread; set(null) empties it.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.account.data.UserInfoResponse

/**
 * 保存最近一次取到的用户信息，退出登录时清空。
 */
class UserInfoHolder : AccountService {
    @Volatile
    private var info: UserInfoResponse? = null

    fun set(info: UserInfoResponse?) {
        this.info = info
    }

    override fun get(): UserInfoResponse? = info
}
