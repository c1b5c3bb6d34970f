/*
 * Marker interface joining CallableMemberDescriptor and ExtensionReceiver, with no members of its
 * own.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor

interface ExtendedCallableDescriptor: CallableMemberDescriptor, ExtensionReceiver {

}
