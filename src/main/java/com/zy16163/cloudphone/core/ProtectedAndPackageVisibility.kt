/*
 * A visibility named "protected_and_package" that displays as protected and normalizes to
 * Visibilities.Protected.
 */
package com.zy16163.cloudphone.core

object ProtectedAndPackageVisibility : Visibility("protected_and_package", true) {
    /**
     * Returns 0 against itself, null against Internal (the two cannot be compared), 1 against any
     * private visibility, and -1 against anything else.
     */
    override fun compareTo(visibility: Visibility): Int? =
        when {
            this == visibility -> 0
            visibility === Visibilities.Internal -> null
            Visibilities.isPrivate(visibility) -> 1
            else -> -1
        }

    override fun internalDisplayName() = "protected/*protected and package*/"

    override fun normalize() = Visibilities.Protected
}
