/*
 * Holds a struct's fields as a set that keeps first-seen order and drops duplicates; getFields
 * returns a fresh list copy.
 */
package com.mathworks.toolbox.coder.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class StructDefinition {

    private final Collection<Variable> fFields;

    public StructDefinition(Collection<Variable> fields) {
        fFields = new LinkedHashSet<Variable>(fields);
    }

    public Collection<Variable> getFields() {
        return new ArrayList<Variable>(fFields);
    }
}
