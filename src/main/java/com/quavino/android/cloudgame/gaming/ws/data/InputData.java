/*
 * Outgoing input command under data.cmd; the id stays null, so only op and data are sent.
 */
package com.quavino.android.cloudgame.gaming.ws.data;

public class InputData extends Data {
    public final String cmd;

    public InputData(String cmd) {
        this.cmd = cmd;
    }

    @Override
    public String getOperate() {
        return "input";
    }

    @Override
    public String toString() {
        return getObject("cmd", cmd).toString();
    }
}
