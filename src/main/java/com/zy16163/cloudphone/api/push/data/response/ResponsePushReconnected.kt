/*
 * Marks a push reconnection and adds nothing to the base Response fields.
 */
package com.zy16163.cloudphone.api.push.data.response

class ResponsePushReconnected() : Response()
