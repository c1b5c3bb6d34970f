/*
 * Builds a DataQueueStatus from the inherited data field whenever parseJsonData runs.
 */
package com.quavino.android.enhance.push.data

class ResponseQueue : ResponseResult() {
    var dataQueueStatus: DataQueueStatus? = null
    override fun parseJsonData() {
        dataQueueStatus = DataQueueStatus().fromJson(data)
    }
}
