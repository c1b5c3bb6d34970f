package com.zy16163.cloudphone.core

/**
 * Four types from getBuiltIns(), always in this fixed order.
 */
val TypeModule.builtInTypes: Collection<Payload>
    get() = listOf(getBuiltIns().D(), getBuiltIns().F(), getBuiltIns().t(), getBuiltIns().T())
