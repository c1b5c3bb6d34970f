/*
 * Declares seven constants whose lowercase names are their only data.
 */
package com.zy16163.cloudphone.plugin.export.data

enum class Type {
    user,

    sigmaBehaviour,

    liveStatus,

    networkStatus,

    sigmaNetworkStatus,

    clientError,

    personalReport,
}
