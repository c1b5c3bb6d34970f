package com.quavino.android.enhance.push.data

/**
 * 自动画质推送
 */
class ResponseAutoQuality : Response()
