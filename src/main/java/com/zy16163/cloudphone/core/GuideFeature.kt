/*
 * A plugin whose register() creates a GuideService, publishes it as the GuideFeature2 service, and
 * keeps the reference.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.plugin.guide.GuideService

/**
 * 新手引导功能
 */
class GuideFeature: BasePlugin() {
    private var guideService: GuideFeature2? = null

    override fun register() {
        guideService = GuideService().also {
            registerService(GuideFeature2::class.java, it)
        }
    }
}
