/*
 * Describes a function by its return type, value parameters and optional dispatch receiver, whose
 * presence alone decides hasDispatchReceiver.
 */
package com.zy16163.cloudphone.core

interface FunctionDescriptor : MemberDescriptor, ElementDescriptor {
    val returnType: TypeDescriptor?

    val valueParameters: List<ValueParameterDescriptor>

    val dispatchReceiverParameter: ReceiverParameterDescriptor?

    val hasDispatchReceiver: Boolean
        get() = dispatchReceiverParameter != null
}
