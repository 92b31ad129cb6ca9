/*
 * Keeps global-variable properties in insertion order. Reads return a copy, so callers may iterate
 * while the list changes. replace keeps the old entry's position and does nothing when that entry
 * is absent, and remove drops only the first equal entry.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Mutable collection of input data properties corresponding to global variables.
 *
 */
public final class GlobalVariableList {

    private final List<InputDataProperty> fVariables = new ArrayList<InputDataProperty>();

    public List<InputDataProperty> getVariables() {
        return new ArrayList<InputDataProperty>(fVariables);
    }

    public void setVariables(final List<InputDataProperty> newVariables) {
        fVariables.clear();
        fVariables.addAll(new ArrayList<InputDataProperty>(newVariables));
    }

    public void replace(final InputDataProperty oldProperty, final InputDataProperty newProperty) {
        // indexOf matches by equals, so the first equal entry is the one replaced.
        final int index = fVariables.indexOf(oldProperty);
        if (index != -1) {
            fVariables.set(index, newProperty);
        }
    }

    public boolean isEmpty() {
        return fVariables.isEmpty();
    }

    public void add(final InputDataProperty variable) {
        fVariables.add(variable);
    }

    public void remove(final InputDataProperty variable) {
        fVariables.remove(variable);
    }
}
