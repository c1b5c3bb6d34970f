package com.quavino.inner.core.push.data

/**
 * 运行时间用尽退出
 */
class ResponseRunOutTimeQuit : Response()
