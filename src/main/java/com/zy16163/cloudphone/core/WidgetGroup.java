/*
 * Growable array of constraint widgets that forwards its children into a root object during
 * analysis. add appends widgets other than null and itself, doubling capacity when full, and reset
 * empties the array. updateChildren passes every child to root.a before g.a runs on any child, and
 * getDefinedDimension scans the children in insertion order.
 */
package com.zy16163.cloudphone.core;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.analyzer.m;

import java.util.ArrayList;
import java.util.Arrays;

public class WidgetGroup extends ConstraintWidget implements WidgetContainer {
    public ConstraintWidget[] children = new ConstraintWidget[4];
    public int childCount = 0;

    @Override
    public void resolve(androidx.constraintlayout.core.widgets.d system) {
    }

    @Override
    public void reset() {
        this.childCount = 0;
        Arrays.fill(this.children, null);
    }

    @Override
    public void add(ConstraintWidget widget) {
        if (widget == this || widget == null) {
            return;
        }
        // Example: with the starting capacity of 4, adding a fifth child gives size 5 > 4, so the
        // array is copied into one of length 8.
        int size = this.childCount + 1;
        ConstraintWidget[] constraintWidgetArr = this.children;
        if (size > constraintWidgetArr.length) {
            this.children = Arrays.copyOf(constraintWidgetArr, constraintWidgetArr.length * 2);
        }
        ConstraintWidget[] constraintWidgetArr2 = this.children;
        int i = this.childCount;
        constraintWidgetArr2[i] = widget;
        this.childCount = i + 1;
    }

    public void updateChildren(ArrayList<m> rootList, int iValue, m root) {
        for (int i = 0; i < this.childCount; i++) {
            root.a(this.children[i]);
        }
        for (int i2 = 0; i2 < this.childCount; i2++) {
            androidx.constraintlayout.core.widgets.analyzer.g.a(this.children[i2], iValue, rootList, root);
        }
    }

    /**
     * A dimensionBehavior of 0 reads I0 and 1 reads J0, and the first child with a value other
     * than -1 wins; any other argument, or no such child, returns -1.
     */
    public int getDefinedDimension(int dimensionBehavior) {
        int cdd = -1;
        for (int i = 0; i < this.childCount; i++) {
            ConstraintWidget widget = this.children[i];
            if (dimensionBehavior == 0 && (cdd = widget.I0) != -1) {
                return cdd;
            }
            if (dimensionBehavior == 1 && (cdd = widget.J0) != -1) {
                return cdd;
            }
        }
        return -1;
    }
}
