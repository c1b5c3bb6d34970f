/*
 * Declares a buffered reading contract that is both an okio Source and a java.nio
 * ReadableByteChannel. It covers reading integers, strings and byte strings, skipping bytes, and
 * searching with indexOf, indexOfElement, rangeEquals and select. readAll drains into an okio
 * Sink, imported as DataSource2. Every reading method is declared to throw IOException.
 */
package com.zy16163.cloudphone.core

import java.io.IOException
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset
import okio.Buffer
import okio.ByteString
import okio.Options
import okio.Sink as DataSource2
import okio.Source as DataTarget

/**
 * 可读取原始类型、字节字符串和 UTF-8 字符串的数据来源。
 */
interface TargetAdapter : DataTarget, ReadableByteChannel {
    fun buffer(): Buffer
    fun peek(): TargetAdapter
    @Throws(IOException::class)
    fun exhausted(): Boolean
    @Throws(IOException::class)
    fun require(byteCount: Long)
    /**
     * require returns nothing, so it can report a shortfall only by throwing, while request
     * reports one through its Boolean result.
     */
    @Throws(IOException::class)
    fun request(byteCount: Long): Boolean

    @Throws(IOException::class)
    fun readAll(sink: DataSource2): Long

    @Throws(IOException::class)
    fun readUtf8(): String
    @Throws(IOException::class)
    fun readString(charset: Charset): String
    @Throws(IOException::class)
    fun readByte(): Byte
    @Throws(IOException::class)
    fun readShort(): Short
    @Throws(IOException::class)
    fun readInt(): Int

    @Throws(IOException::class)
    fun readDecimalLong(): Long

    @Throws(IOException::class)
    fun readByteString(byteCount: Long): ByteString

    @Throws(IOException::class)
    fun select(options: Options): Int

    @Throws(IOException::class)
    fun skip(byteCount: Long)

    @Throws(IOException::class)
    fun indexOf(bytes: ByteString): Long

    @Throws(IOException::class)
    fun indexOfElement(targetBytes: ByteString): Long

    @Throws(IOException::class)
    fun rangeEquals(offset: Long, bytes: ByteString): Boolean

    /**
     * Both line readers return String?, so callers must handle null.
     */
    @Throws(IOException::class)
    fun readUtf8LineBounded(limit: Long): String?

    @Throws(IOException::class)
    fun readUtf8Line(): String?

    @Throws(IOException::class)
    fun readByteArray(byteCount: Long): ByteArray

}
