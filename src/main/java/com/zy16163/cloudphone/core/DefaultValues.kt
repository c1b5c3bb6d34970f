/*
 * Integer codes compared against a message's read_status from the server.
 */
package com.zy16163.cloudphone.core

/** 站内信的已读状态（服务端 read_status）。 */
object DefaultValues {
    const val UNREAD = 0
    const val READ = 1
}
