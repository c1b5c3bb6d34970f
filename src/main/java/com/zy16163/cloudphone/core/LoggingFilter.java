/*
 * Appends a layout filter to a log filter chain unless the chain already holds a MarkerFilter. The
 * choice between ConsoleLayout and PlainLayout comes from a boolean read off the context.
 */
package com.zy16163.cloudphone.core;

public class LoggingFilter implements LogFilter<LogEvent> {
    @Override
    public void process(FilterContext context, FilterChain<LogEvent> logFilterChain) {
        if (logFilterChain == null) {
            throw new IllegalArgumentException("cannot process empty chain");
        }

        if (!containsFilter(logFilterChain)) {
            FilterChainAppender.of(logFilterChain).append(((ch.qos.logback.classic.a) context).T() ? new ConsoleLayout() : new PlainLayout());
        }
    }

    public boolean containsFilter(FilterChain<LogEvent> startFilter) {
        // Follows next() links from the given link to the end of the chain; a null start returns
        // false.
        for (FilterChain<LogEvent> filterChain = startFilter; filterChain != null; filterChain = filterChain.next()) {
            if (filterChain instanceof MarkerFilter) {
                return true;
            }
        }
        return false;
    }
}
