/*
 * Enum of two constants, VIRTUAL_GAME_PAD and SERVER, without fields or behavior.
 */
package com.quavino.gaming.core.input.pc;

public enum LocalMouseDisableType {
    VIRTUAL_GAME_PAD,
    SERVER,
}
