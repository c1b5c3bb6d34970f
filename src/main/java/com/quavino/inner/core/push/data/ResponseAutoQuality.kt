package com.quavino.inner.core.push.data

/**
 * 自动画质
 */
class ResponseAutoQuality : Response()
