package com.mathworks.toolbox.shared.computils.filtering.operators;

import com.mathworks.toolbox.shared.computils.filtering.Filter;

/**
 * Abstract class for filtering operators which take only one argument.  Required for methods
 * which "recurse" on the filter tree.
 */
public abstract class FilterOperator1Input<T, S, E extends Exception> implements Filter<T, S, E> {
    private final Filter<T, S, E> fRhs;

    /**
     * Create a one argument filter operator
     * @param fRhs the filter which will be used as the single argument
     */
    public FilterOperator1Input(final Filter<T, S, E> fRhs) {
        // The single operand is stored on the right, matching the prefix form "NOT x".
        this.fRhs = fRhs;
    }

    /**
     * @return right hand side of this expression
     */
    public Filter<T, S, E> getRhs() {
        return this.fRhs;
    }

    @Override
    public String getDescription() {
        // The operand is passed this operator as parent so that it can bracket itself if needed.
        return getName() + " " + fRhs.getDescription(this);
    }

    @Override
    public String getDescription(Filter<T, S, E> parent) {
        // The parent is ignored, so a one-input operator never wraps itself in brackets.
        return getDescription();
    }

    /**
     *
     * @return the name of the operator e.g. "NOT"
     */
    protected abstract String getName();
}
