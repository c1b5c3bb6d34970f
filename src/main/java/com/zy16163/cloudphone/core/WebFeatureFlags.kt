package com.zy16163.cloudphone.core

/** 应用内网页的功能开关，以链接参数 zyf 交给 H5 页面。 */
class WebFeatureFlags(val disableAd: Boolean = false) {
    /** 各开关按位组成的数字：第 0 位为不显示广告。 */
    fun toQueryValue(): String = (if (disableAd) 1 else 0).toString()
}
