/*
 * Represents a protocol version as a list of integers, readable from a stream and checked against
 * version 1.0.7.
 */
package com.zy16163.cloudphone.core

import java.io.DataInputStream
import java.io.InputStream

class ProtocolVersion(vararg numbers: Int) : VersionBase(*numbers) {
    companion object {
        @JvmField
        val VERSION_1_0_7 = ProtocolVersion(1, 0, 7)
        @JvmField
        val EMPTY = ProtocolVersion()
        fun read(stream: InputStream): ProtocolVersion {
            val reader = DataInputStream(stream)
            // Format is a count followed by that many big-endian ints; e.g. 3,1,0,7 gives 1.0.7,
            // and a count of zero or less gives an empty version.
            val numberCount = reader.readInt()
            return ProtocolVersion(
                *(1..numberCount).map {
                    reader.readInt()
                }.toIntArray()
            )
        }
    }
    fun isCompatibleWithLatest(): Boolean {
        return isCompatibleWith(VERSION_1_0_7)
    }
}
