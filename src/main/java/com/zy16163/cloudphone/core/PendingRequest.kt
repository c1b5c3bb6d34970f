package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.push.data.response.ResponseResult

/** 等待服务端按 id 作答的推送请求；回复到达时调用 [callback]。 */
class PendingRequest(@JvmField val callback: ((ResponseResult) -> Unit)?)
