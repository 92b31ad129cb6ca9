package com.mathworks.toolbox.cmlinkutils.filtering.operators;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;

public abstract class FilterOperator1Input<T, S, E extends Exception> implements Filter<T, S, E> {
    private final Filter<T, S, E> fRhs;

    public FilterOperator1Input(Filter<T, S, E> rhs) {
        fRhs = rhs;
    }

    public Filter<T, S, E> getRhs() {
        return fRhs;
    }

    @Override
    public String getDescription() {
        // The operand is passed this operator as parent, so an AND or OR operand is bracketed.
        return getName() + " " + fRhs.getDescription(this);
    }

    @Override
    public String getDescription(Filter<T, S, E> parent) {
        // The parent is ignored, so this operator is never bracketed itself.
        return getDescription();
    }

    protected abstract String getName();
}
