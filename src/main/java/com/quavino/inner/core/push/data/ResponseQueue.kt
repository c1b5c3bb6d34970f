/*
 * Turns the inherited data into a DataQueueStatus whenever parseJsonData runs.
 */
package com.quavino.inner.core.push.data

/**
 * 排队状态
 */
class ResponseQueue : ResponseResult() {
    var dataQueueStatus: DataQueueStatus? = null
    override fun parseJsonData() {
        dataQueueStatus = DataQueueStatus().fromJson(data)
    }

}
