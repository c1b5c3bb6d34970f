package com.zy16163.cloudphone.api.filemanager.data

import com.zy16163.cloudphone.core.JsonModel

/**
 * When "code" is absent, it defaults to -1.
 */
@JsonModel(generateAdapter = true)
class OperationResponse(
  val code: Int = -1
)
