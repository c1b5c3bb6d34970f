/*
 * One shared tag, so network log lines can be filtered together.
 */
package com.zy16163.cloudphone.core

/** 网络层日志的 tag。 */
object LogTags {
    const val TAG = "ApiService"
}
