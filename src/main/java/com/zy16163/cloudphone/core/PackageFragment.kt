/*
 * Exposes supertypes, class id and visibility; isInline and isData return false unless overridden.
 */
package com.zy16163.cloudphone.core

interface PackageFragment : Marker3 {
    fun getSupertypes(): Collection<Named>
    fun getClassId(): ClassIdentifier

    fun isInline(): Boolean {
        return false
    }

    fun isData(): Boolean {
        return false
    }

    fun getVisibility(): VisibilityKind
}
