package com.zy16163.cloudphone.core

/** 只从缓存取图片的 [ImageLoader]。 */
class CacheLoader : ImageLoader(cacheOnly = true)
