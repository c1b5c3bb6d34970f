package com.zy16163.cloudphone.core

/**
 * 排队状态：排名、预计排队时间（秒）与所在区域。
 */
data class QueueInfo(val rank: Int, val queueTime: Int, val regionName: String?)
