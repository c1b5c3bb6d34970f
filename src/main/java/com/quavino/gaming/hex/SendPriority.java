/*
 * Two levels for sending messages: normal and urgent.
 */
package com.quavino.gaming.hex;

public enum SendPriority {
    NORMAL,
    URGENT
}
