package com.mathworks.toolbox.shared.computils.filtering.operators;

import com.mathworks.toolbox.shared.computils.filtering.Filter;

/**
 * Abstract class for filtering operators which take two arguments.  Required for methods
 * which "recurse" on the filter tree.
 */
public abstract class FilterOperator2Input<T, S, E extends Exception> implements Filter<T, S, E> {
    private final Filter<T, S, E> fRhs;
    private final Filter<T, S, E> fLhs;

    /**
     * Create a two argument filter operator
     * @param fLhs the filter which will be used as the first argument
     * @param fRhs the filter which will be used as the second argument
     */
    public FilterOperator2Input(final Filter<T, S, E> fLhs, final Filter<T, S, E> fRhs) {
        this.fLhs = fLhs;
        this.fRhs = fRhs;
    }

    @Override
    public String getDescription() {
        // A top-level expression never gets outer brackets.
        return getDescriptionNoBrackets();
    }

    private String getDescriptionNoBrackets() {
        return getChildDescription(fLhs) + " " + getName() + " " + getChildDescription(fRhs);
    }

    private String getChildDescription(final Filter<T, S, E> filter) {
        // Passes this node as parent so each child decides whether it needs brackets.
        return filter.getDescription(this);
    }

    private String getDescriptionWithBrackets() {
        return "(" + getDescriptionNoBrackets() + ")";
    }

    @Override
    public String getDescription(Filter<T, S, E> parent) {
        // Brackets are needed only when mixing operators. And(a, Or(b, c)) prints "a AND (b OR
        // c)". And(a, And(b, c)) prints "a AND b AND c".
        if (isCommutableWithParent(parent)) {
            return getDescriptionNoBrackets();
        }
        else {
            return getDescriptionWithBrackets();
        }
    }

    /**
     * @param filter the parent filter to examine
     * @return true if this operator can be substituted with it's parent in <code>parent</code>
     * For example "a and (b and c)" can be rewritten as "a and b and c" but "a and (b or c)"
     * cannot be rewritten in the same way.
     */
    protected abstract boolean isCommutableWithParent(final Filter<T, S, E> filter);

    /**
     * @return the first argument of this expression
     */
    protected Filter<T, S, E> getLhs() {
        return fLhs;
    }

    /**
     * @return the second argument of this expression
     */
    protected Filter<T, S, E> getRhs() {
        return fRhs;
    }

    /**
     *
     * @return the name of the operator, e.g. "AND"
     */
    protected abstract String getName();
}
