/*
 * Callback for a game start flow that reports queue state, the start result with code, message,
 * view and data, and progress with a status.
 */
package com.quavino.gaming.api

import com.quavino.gaming.core.launcherv2.OpenTaskStatus
import com.zy16163.cloudphone.core.QueueInfo

/**
 * 流程化步骤的简易回调
 */
interface IInnerStartGameCallback {

    fun onQueuing(queue: QueueInfo?)

    fun onStart(code: Int, message: String?, controller: IGamingView?, data: String?)

    fun onStartProgress(status: OpenTaskStatus?, launchProgress: Int)

}
