/*
 * Declares no fields or parsing of its own beyond Response.
 */
package com.quavino.android.enhance.push.data

class ResponseRunOutTimeQuit : Response() {
}
