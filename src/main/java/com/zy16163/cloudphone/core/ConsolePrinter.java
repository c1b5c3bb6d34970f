package com.zy16163.cloudphone.core;

import java.io.PrintStream;

/**
 * Sends BasePrinter output to standard output.
 */
public class ConsolePrinter extends BasePrinter {

    @Override
    protected PrintStream getPrintStream() {
        return System.out;
    }
}
