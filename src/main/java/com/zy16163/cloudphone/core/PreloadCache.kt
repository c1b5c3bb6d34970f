/*
 * Keeps two string-keyed maps that start empty: files already cached, and for each key a list of
 * Callback<File> still waiting.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.core.ThreadPools.Callback
import java.io.File
import java.util.HashMap

/**
 * 预加载缓存管理器
 */
class PreloadCache {
    private val tag = "ImageLoaderPreloadImpl"
    /**
     * 已缓存的文件
     */
    private val fileCache: MutableMap<String, File> = HashMap()

    /**
     * 等待中的回调列表
     */
    private val pendingCallbacks: MutableMap<String, MutableList<Callback<File>>> = HashMap()
}
