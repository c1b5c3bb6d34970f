/*
 * Declares the two job service identifiers as a plain enum.
 */
package com.zy16163.cloudphone.plugin.export

enum class JobServiceId {
    Awake_Push_Service,
    Check_Process_Service
}
