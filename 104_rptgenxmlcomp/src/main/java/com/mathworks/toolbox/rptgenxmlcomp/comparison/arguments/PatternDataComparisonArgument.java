/*
 * Carries any serializable payload as a PATTERN_DATA argument; ComparisonArguments passes a whole
 * file argument here. Equality is by identity, so each instance is distinct.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import java.io.Serializable;

public class PatternDataComparisonArgument<T extends Serializable> implements ComparisonArgument<T>
{
    private final T fData;

    public PatternDataComparisonArgument(final T fileData) {
        fData = fileData;
    }

    @Override
    public ComparisonArgumentType getType()
    {
        return ComparisonArgumentType.PATTERN_DATA;
    }

    @Override
    public T getValue()
    {
        return fData;
    }
}
