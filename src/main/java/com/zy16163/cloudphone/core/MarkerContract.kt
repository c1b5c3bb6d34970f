/*
 * Adds no members to ContractBase; it serves only as a distinct type.
 */
package com.zy16163.cloudphone.core

interface MarkerContract : ContractBase
