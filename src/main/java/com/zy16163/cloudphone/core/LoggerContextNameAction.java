/*
 * Configuration action that renames the logging context to the element's body text after variable
 * substitution; begin and end do nothing.
 */
package com.zy16163.cloudphone.core;

import org.xml.sax.Attributes;

public class LoggerContextNameAction extends ContextAwareAction {
    @Override
    public void begin(ActionContext actionContext, String name, Attributes attributes) {
    }
    @Override
    public void body(ActionContext actionContext, String body) {
        body = actionContext.substitute(body);
        this.addInfo("Setting logger context name as [" + body + "]");

        // If setName throws IllegalStateException, the failure is recorded through addError with
        // the old name and is not rethrown.
        try {
            this.context.setName(body);
        } catch (IllegalStateException e) {
            this.addError("Failed to rename context [" + this.context.getName() + "] as [" + body + "]", e);
        }

    }
    @Override
    public void end(ActionContext actionContext, String name) {
    }
}
