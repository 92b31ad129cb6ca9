/*
 * Names the kinds of input a comparison accepts, as shared constants compared by value rather than
 * by identity. Each instance stores its display name and a hash code derived once from that name
 * at construction. Both equals and hashCode rest on that stored hash, and toString returns the
 * name.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class ComparisonArgumentType implements Serializable
{
    /**
     * Computed once from fName in the constructor; equals compares this number, not the name
     * string itself.
     */
    private final int fHashCode;
    private final String fName;

    public static final ComparisonArgumentType CONFIGURATION =
            new ComparisonArgumentType("Configuration");
    public static final ComparisonArgumentType PATTERN_FILE =
            new ComparisonArgumentType("Pattern File");
    public static final ComparisonArgumentType PATTERN_DATA =
            new ComparisonArgumentType("Pattern Data");
    public static final ComparisonArgumentType FILTER_FILE =
            new ComparisonArgumentType("Filter File");
    public static final ComparisonArgumentType LEFT_FILE =
            new ComparisonArgumentType("Left File");
    public static final ComparisonArgumentType LEFT_ID_PREFIX =
            new ComparisonArgumentType("Left ID Prefix");
    public static final ComparisonArgumentType RIGHT_FILE =
            new ComparisonArgumentType("Right File");
    public static final ComparisonArgumentType RIGHT_ID_PREFIX	=
            new ComparisonArgumentType("Right ID Prefix");
    public static final ComparisonArgumentType PATHS =
            new ComparisonArgumentType("Paths");
    public static final ComparisonArgumentType DOM_NODE_CUSTOMIZER_FACTORY =
            new ComparisonArgumentType("DOM Node Customizer Factory");
    public static final ComparisonArgumentType FILTER_STATE =
            new ComparisonArgumentType("Filter State");

    /**
     * Protected so subclasses can define further kinds; two instances built with the same name,
     * for example "Paths" twice, get the same hash and so compare equal.
     */
    protected ComparisonArgumentType(final String name)
    {
        fName = name;
        fHashCode = new HashCodeBuilder(17, 37).append(fName).toHashCode();
    }

    public boolean equals(final Object other)
    {
        if(other == this)
        {
            return true;
        }
        // A subclass instance never equals a base instance, even with the same name, because the
        // runtime classes must match.
        if(other == null || getClass() != other.getClass())
        {
           return false;
        }
        final ComparisonArgumentType otherArg = (ComparisonArgumentType)other;

        return fHashCode == otherArg.hashCode();
    }

    public int hashCode()
    {
        return fHashCode;
    }

    public String toString()
    {
        return fName;
    }
}
