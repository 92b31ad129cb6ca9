/*
 * Contract for one typed comparison input: a type tag plus its serializable value.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import java.io.Serializable;

public interface ComparisonArgument<T extends Serializable> extends Serializable
{
    public ComparisonArgumentType getType();
    public T getValue();
}
