package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

/**
 * Representation of a utility that takes a customized Difference, and determines whether the Difference
 * is in a specified state. While the utility should be considered stateless, the comparison that is
 * employed by the utility should have knowledge about the state of the customized Difference objects it
 * should be managing.
 *
 * @param <S> The type that represents the set of Difference states.
 * @param <U> The customized Difference object type that this determinant knows how to handle.
 */
public interface StateDeterminant<S, U> {
    /**
     * Determines whether the specified Difference object is in the specified state. The referenced
     * Difference should not be modified if the determination is successfully made.
     * Should behave as a stateless function where possible; will presumably need to inspect some
     * type-specific underlying information.
     *
     * @param state      Difference state in question.
     * @param difference The Difference that may correspond to a particular state.
     * @return True or false depending on state conformity.
     */
    boolean isSatisfiedBy(S state, U difference);
}
