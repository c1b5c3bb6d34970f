/*
 * Stands for the type of an integer literal whose exact type is not yet fixed. It keeps the
 * literal's value, its module and the candidate types, and reports those candidates as its
 * supertypes.
 */
package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.builtins.b

class IntegerLiteralType(value: Long, module: TypeModule, possibleTypes: ArrayList<Payload>) : Navigator {

    private var value: Long = value
    private val module: TypeModule = module
    private val possibleTypes: ArrayList<Payload> = possibleTypes

    override fun refine(kotlinTypeRefiner: TypeRefiner): Navigator = this

    override val supertypes: Collection<Payload>
        get() = possibleTypes

    override val declarationDescriptor: Void?
        get() = null
    override val isDenotable: Boolean get() = false
    override val parameters: List<TypeParameter>
        get() = emptyList()


    override val builtIns: b
        get() = module.getBuiltIns()


    /**
     * For value 5 this prints IntegerValueType(5).
     */
    override fun toString(): String {
        return "IntegerValueType($value)"
    }

}
