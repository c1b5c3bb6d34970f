package com.zy16163.cloudphone.core

/**
 * Asks the main screen to switch to the renew tab.
 */
class GotoRenewPageEvent
