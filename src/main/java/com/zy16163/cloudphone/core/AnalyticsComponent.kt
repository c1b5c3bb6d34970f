package com.zy16163.cloudphone.core

/**
 * 统计插件登记的组件对象，按类型查找（[AnalyticsTracker.getRegistry] 返回同一个实例）。
 */
class AnalyticsComponent
