/*
 * Holds a name in a public field; toString wraps it, e.g. "<a>".
 */
package com.zy16163.cloudphone.core

class Symbol {
    @JvmField
    val symbol: String

    /**
     * 创建具有给定名称的符号
     */
    constructor(symbol: String) {
        this.symbol = symbol
    }

    override fun toString(): String {
        return "<$symbol>"
    }
}
