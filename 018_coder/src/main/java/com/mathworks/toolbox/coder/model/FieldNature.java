/*
 * Holds field variables copied into an insertion-ordered set, so duplicates drop out, and hands
 * back a fresh list on each getFields call.
 */
package com.mathworks.toolbox.coder.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;

public class FieldNature
{
    private final Collection<Variable> fFields;

    public FieldNature(@NotNull final Collection<Variable> fields)
    {
        fFields = new LinkedHashSet<Variable>(fields);
    }

    @NotNull
    public Collection<Variable> getFields()
    {
        return new ArrayList<Variable>(fFields);
    }
}
