/*
 * Sends an "input" message whose payload is the command string under "cmd"; it uses Message2's
 * no-argument constructor.
 */
package com.quavino.gaming.hex;

public class InputCommand extends Message2 {
    private final String command;

    public InputCommand(String str) {
        this.command = str;
    }

    @Override
    public String getOperate() {
        return "input";
    }

    @Override
    public String toString() {
        return getObject("cmd", this.command).toString();
    }
}
