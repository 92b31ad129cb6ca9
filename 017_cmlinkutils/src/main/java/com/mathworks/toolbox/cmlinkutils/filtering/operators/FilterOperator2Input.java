/*
 * Base class for two-input filter operators. It holds both operand filters and builds descriptions
 * of the form "left NAME right", describing each operand with this operator as its parent.
 * Subclasses supply the evaluation, the name and the rule for when brackets can be dropped. Called
 * without a parent, the description is never bracketed.
 */
package com.mathworks.toolbox.cmlinkutils.filtering.operators;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;

public abstract class FilterOperator2Input<T, S, E extends Exception> implements Filter<T, S, E> {
    private final Filter<T, S, E> fRhs;
    private final Filter<T, S, E> fLhs;

    public FilterOperator2Input(Filter<T, S, E> lhs, Filter<T, S, E> rhs) {
        fLhs = lhs;
        fRhs = rhs;
    }

    @Override
    public String getDescription() {
        return getDescriptionNoBrackets();
    }

    private String getDescriptionNoBrackets() {
        return getChildDescription(fLhs) + " " + getName() + " " + getChildDescription(fRhs);
    }

    private String getChildDescription(Filter<T, S, E> child) {
        return child.getDescription(this);
    }

    private String getDescriptionWithBrackets() {
        return "(" + getDescriptionNoBrackets() + ")";
    }

    @Override
    public String getDescription(Filter<T, S, E> parent) {
        // Brackets are dropped only when the subclass commutes with this parent. For example, an
        // OR of b and c as the right operand of an AND is asked with the AND as its parent, is not
        // commutable, and yields "a AND (b OR c)".
        if (isCommutableWithParent(parent)) {
            return getDescriptionNoBrackets();
        }
        return getDescriptionWithBrackets();
    }

    protected abstract boolean isCommutableWithParent(Filter<T, S, E> parent);

    protected Filter<T, S, E> getLhs() {
        return fLhs;
    }

    protected Filter<T, S, E> getRhs() {
        return fRhs;
    }

    protected abstract String getName();
}
