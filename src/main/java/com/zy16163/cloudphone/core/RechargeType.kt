/*
 * Holds one optional string id, which defaults to null.
 */
package com.zy16163.cloudphone.core

class RechargeType (val rechargeTypeId:String?=null)
