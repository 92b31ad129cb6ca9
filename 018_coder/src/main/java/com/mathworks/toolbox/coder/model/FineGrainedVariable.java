/*
 * Describes a variable that may be specialized and nested under a parent variable, together with
 * the source intervals it covers. Its key, passed to Variable, chains the parent's key and the
 * specialized name with " > ", so the same name under different parents or specializations gets
 * distinct keys. Specialization id 0 is treated the same as -1, meaning unspecialized.
 */
package com.mathworks.toolbox.coder.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A "result" variable instance for a function.
 */
public final class FineGrainedVariable extends Variable
{
    private final String fBaseName;
    private final String fDisplayName;
    private final List<Interval> fIntervals;
    private final int fSpecializationId;
    private final Variable fParent;

    public FineGrainedVariable(@NotNull final Function function,
                               @NotNull final String baseName,
                               @Nullable final Variable parent,
                               final int specializationId,
                               final int startIndex,
                               final int length)
    {
        // Wraps a single interval from startIndex to startIndex + length.
        this(function, baseName, parent, specializationId, Arrays.asList(new Interval(startIndex, startIndex + length)));
    }

    public FineGrainedVariable(@NotNull final Function function,
                               @NotNull final String baseName,
                               @Nullable final Variable parent,
                               final int specializationId,
                               @NotNull final List<Interval> intervals)
    {
        // E.g. name "x", id 2 and a parent with key "s" give key "s > x > 2"; id 0 gives "s > x".
        super(function, uniqifiedKey(baseName, specializationId, parent));
        fBaseName = baseName;
        // Unlike the key, the display name leaves out the parent, e.g. "x > 2".
        fDisplayName = createSpecializedName(baseName, specializationId);
        // Copied, so later changes to the caller's list do not reach this variable.
        fIntervals = new ArrayList<Interval>(intervals);
        fParent = parent;
        // Stored after adjustment, so isSpecialized is false for both 0 and -1.
        fSpecializationId = adjustSpecializationId(specializationId);
    }

    @NotNull
    public String getName()
    {
        return fBaseName;
    }

    @NotNull
    public String getDisplayName()
    {
        // The stored name is passed through cleanDisplayName before it is returned.
        return cleanDisplayName(fDisplayName);
    }

    @Nullable
    public List<Interval> getIntervals()
    {
        // Read-only view of the private copy, so callers cannot change the intervals.
        return Collections.unmodifiableList(fIntervals);
    }

    public boolean isSpecialized()
    {
        return fSpecializationId != -1;
    }

    @Override
    public int getVariableSpecializationId()
    {
        return fSpecializationId;
    }

    public boolean isSupportsIntervals()
    {
        return true;
    }

    public Variable getParent()
    {
        return fParent;
    }

    public Variable getRoot()
    {
        // Follows getParent until a variable has none; returns this when it has no parent.
        Variable variable = this;
        while (variable.getParent() != null)
        {
            variable = variable.getParent();
        }
        return variable;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        // Beyond the superclass check, the specialization id and the parent must also match.
        if (!super.equals(o))
        {
            return false;
        }

        final FineGrainedVariable that = (FineGrainedVariable) o;

        if (fSpecializationId != that.fSpecializationId)
        {
            return false;
        }
        return fParent != null ? fParent.equals(that.fParent) : that.fParent == null;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (fParent != null ? fParent.hashCode() : 0);
        result = 31 * result + fSpecializationId;
        return result;
    }

    private static int adjustSpecializationId(final int specializationId)
    {
        // Maps 0 to -1 so both mean unspecialized.
        return specializationId == 0 ? -1 : specializationId;
    }

    private static String uniqifiedKey(@NotNull final String name,
                                       final int specializationId,
                                       @Nullable final Variable parent)
    {
        // A variable without a parent gets no prefix.
        return (parent != null ? parent.getKey() + " > " : "") + createSpecializedName(name, specializationId);
    }

    private static String createSpecializedName(@NotNull final String name,
                                                final int specializationId)
    {
        return adjustSpecializationId(specializationId) != -1 ? name + " > " + adjustSpecializationId(specializationId) : name;
    }
}
