package com.zy16163.cloudphone.core

/** 名为 [name]、最多保留 [maxCount] 条的记录日志。 */
class RecordLogger(val name: String, val maxCount: Int)
