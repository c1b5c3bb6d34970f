package com.zy16163.cloudphone.core

interface Named {
    /**
     * 自身的名称
     */
    val name: Name
}
