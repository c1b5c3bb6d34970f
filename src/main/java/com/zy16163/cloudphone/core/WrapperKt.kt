/*
 * Extension helpers wrapping DataSource2 and DataTarget into adapter types.
 */
package com.zy16163.cloudphone.core

fun DataSource2.asSourceAdapter(): SourceAdapter {
    return SourceWrapper(this)
}


fun DataTarget.asTargetAdapter(): TargetAdapter {
    return TargetWrapper(this)
}
