/*
 * Operation result holding a single code that defaults to -1 when not supplied.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonClass as JsonModel

@JsonModel(generateAdapter = true)
class OperationResponse(
  val code: Int = -1
)
