/*
 * A constraint widget that keeps its child widgets in a list and acts as their parent. Adding a
 * widget moves it out of its former group, and solver resets and nested-group updates are passed
 * down to the children.
 */
package com.zy16163.cloudphone.core;

import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public class ConstraintWidgetGroup extends ConstraintWidget {

    public ArrayList<ConstraintWidget> widgets = new ArrayList<>();

    /**
     * The current parent must be a ConstraintWidgetGroup or the cast throws ClassCastException.
     * The old group drops and resets the widget before setParent(this) makes this group its
     * parent.
     */
    public void addWidget(ConstraintWidget widget) {
        widgets.add(widget);
        if (widget.getParent() != null) {
            ((ConstraintWidgetGroup) widget.getParent()).removeWidget(widget);
        }
        widget.setParent(this);
    }

    @Override
    public void reset() {
        // Empties only the child list; the children themselves are not reset here.
        widgets.clear();
        super.reset();
    }

    public void updateNestedGroups() {
        if (widgets == null) return;
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            ConstraintWidget widget = widgets.get(i);
            if (widget instanceof ConstraintWidgetGroup) {
                ((ConstraintWidgetGroup) widget).updateNestedGroups();
            }
        }
    }

    public void removeWidget(ConstraintWidget widget) {
        widgets.remove(widget);
        widget.reset();
    }

    @Override
    public void resetSolverVariables(androidx.constraintlayout.core.Cache system) {
        super.resetSolverVariables(system);
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            widgets.get(i).resetSolverVariables(system);
        }
    }

    public ArrayList<ConstraintWidget> getWidgets() {
        return widgets;
    }

    public void clearWidgets() {
        widgets.clear();
    }
}
