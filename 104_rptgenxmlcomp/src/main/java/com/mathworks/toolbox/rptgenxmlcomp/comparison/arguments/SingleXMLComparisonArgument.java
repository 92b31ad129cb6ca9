/*
 * Base for arguments that hold one non-null value under a fixed type. Equality and hash code
 * depend only on the type, never on the value. So two arguments of the same type, such as left
 * files for different sources, count as equal, and any equals-based collection treats them as
 * duplicates.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import com.mathworks.comparisons.util.CheckNullArgument;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

public abstract class SingleXMLComparisonArgument<T extends Serializable> implements ComparisonArgument<T>
{
    private final ComparisonArgumentType fType;
    private final T fValue;

    private final int fHashCode;

    protected SingleXMLComparisonArgument(final ComparisonArgumentType type, final T value)
    {
        CheckNullArgument.check(type, "type");
        CheckNullArgument.check(value, "value");
        fType = type;
        fValue = value;
        fHashCode = new HashCodeBuilder(17, 37).append(fType).toHashCode();
    }

    @Override
    public boolean equals(final Object otherObject)
    {
        if(otherObject == this)
        {
            return true;
        }
        if(!(otherObject instanceof ComparisonArgument))
        {
            return false;
        }
        // Matches any ComparisonArgument, not only subclasses, whose type is the very same type
        // instance.
        return ((ComparisonArgument)otherObject).getType() == fType;
    }

    @Override
    public ComparisonArgumentType getType()
    {
        return fType;
    }

    @Override
    public T getValue()
    {
        return fValue;
    }

    @Override
    public int hashCode()
    {
        return fHashCode;
    }

    @Override
    public String toString()
    {
        return fType.toString();
    }
}
