package com.quavino.inner.core.push.data

/**
 * 被其他端取消
 */
class ResponseCancellationByOtherEndpoint : Response()
