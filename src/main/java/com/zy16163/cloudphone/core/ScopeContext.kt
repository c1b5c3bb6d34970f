/*
 * A receiver value that also carries its declaration descriptor, which toString shows as Cxt { ...
 * }.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.descriptors.a

class ScopeContext(
    val declarationDescriptor: a,
    receiverType: Payload, typeAliasQualifiedName: ValueDescriptor?
) : BaseReceiverValue(receiverType, typeAliasQualifiedName) {

    override fun toString() = "Cxt { $declarationDescriptor }"
}
