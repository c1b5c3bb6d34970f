/*
 * Routes logback status messages to standard output by returning System.out as the listener's
 * print stream.
 */
package com.zy16163.cloudphone.core;

import ch.qos.logback.core.status.OnPrintStreamStatusListenerBase;
import java.io.PrintStream;

public class ConsolePrinter extends OnPrintStreamStatusListenerBase {

    @Override
    protected PrintStream getPrintStream() {
        return System.out;
    }
}
