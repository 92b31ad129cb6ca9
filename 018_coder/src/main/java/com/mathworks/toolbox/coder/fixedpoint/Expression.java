/*
 * Identifies an expression by its integer position inside a Function, serving as the
 * FunctionScopedKey for per-expression metadata.
 */
package com.mathworks.toolbox.coder.fixedpoint;

/**
 * A single expression within a user <code>Function</code>.
 */
public final class Expression extends FunctionScopedKey<Integer>
{
    public Expression(Function  function,
                      int		position)
    {
        super(function, position);
    }

    public int getPosition()
    {
        return getKey();
    }

    @Override
    public String toString()
    {
    	return "expression at " + getPosition();
    }
}
