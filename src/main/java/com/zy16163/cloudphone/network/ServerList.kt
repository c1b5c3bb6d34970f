/*
 * Named list type of CGService.Server, used as the target class when parsing host lists.
 */
package com.zy16163.cloudphone.network

class ServerList : ArrayList<CGService.Server>()
