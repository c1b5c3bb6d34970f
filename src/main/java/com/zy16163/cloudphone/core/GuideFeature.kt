package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.plugin.guide.GuideService

/**
 * 新手引导功能
 */
class GuideFeature: BasePlugin() {
    private var guideService: IGuideService? = null

    override fun initServices() {
        // The service is created and registered together when services are set up.
        guideService = GuideService().also {
            registerService(IGuideService::class.java, it)
        }
    }
}
