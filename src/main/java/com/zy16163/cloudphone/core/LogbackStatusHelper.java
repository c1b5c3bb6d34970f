package com.zy16163.cloudphone.core;

/**
 * Helper class to deal with logback status support.
 */
public class LogbackStatusHelper {

    /**
     * The context is set before registering. start runs only when the status manager's add returns
     * true.
     */
    public static void startComponent(LoggerContext loggerContext, ConsolePrinter component) {
        component.setContext(loggerContext);
        StatusManager statusManager = loggerContext.getStatusManager();
        if (statusManager.add(component)) {
            component.start();
        }
    }

    private static void attachByClassName(LoggerContext context, String className) {
        final Component component = instantiate(context, className);
        attachListener(context, component);
    }

    /**
     * Any failure to create the instance prints the trace and returns null, which attachListener
     * then ignores.
     */
    private static Component instantiate(LoggerContext context, String className) {
        try {
            return (Component) ch.qos.logback.core.util.a.f(
                    className, Component.class, context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null component does nothing. The context is set before add, so the listener already has it
     * when started.
     */
    private static void attachListener(LoggerContext context, Component component) {
        if (component != null) {
            if (component instanceof ContextAware) {
                ((ContextAware) component).setContext(context);
            }
            StatusManager sm = context.getStatusManager();
            // Only start the listener if it has been added successfully
            if (sm.add(component)) {
                if (component instanceof Lifecycle2) {
                    ((Lifecycle2) component).start();
                }
            }
        }
    }

    /**
     * Reads the listener class name from the "logback.statusListenerClass" property
     * and attaches an instance of it to the given context.
     */
    public static void addStatusListenerFromProperty(LoggerContext context) {
        String className =
                ch.qos.logback.core.util.a.d(
                        "logback.statusListenerClass");
        if (!ch.qos.logback.core.util.a.i(className)) {
            attachByClassName(context, className);
        }
    }
}
