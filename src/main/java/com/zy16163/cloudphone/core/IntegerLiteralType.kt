package com.zy16163.cloudphone.core

import kotlin.reflect.jvm.internal.impl.builtins.b

class IntegerLiteralType  : Navigator {

    private var value: Long = 0
    private lateinit var module: TypeModule
    private lateinit var possibleTypes: ArrayList<Payload>

    /**
     * Nothing here depends on the refiner, so refinement returns this.
     */
    override fun refine(kotlinTypeRefiner: TypeRefiner): Navigator = this

    /**
     * possibleTypes and module are lateinit; reading supertypes or builtIns before assignment
     * throws UninitializedPropertyAccessException.
     */
    override val supertypes: Collection<Payload>
        get() = possibleTypes

    override val declarationDescriptor: Void?
        get() = null
    override val isDenotable: Boolean get() = false
    override val parameters: List<TypeParameter>
        get() = emptyList()


    override val builtIns: b
        get() = module.getBuiltIns()


    override fun toString(): String {
        return "IntegerValueType($value)"
    }

}
