package com.zy16163.cloudphone.core

/**
 * Combines Named with access to a Controller and a router Name.
 */
interface ControllerHost : Named {
    fun getController(): Controller
    fun getRouter(): Name
}
