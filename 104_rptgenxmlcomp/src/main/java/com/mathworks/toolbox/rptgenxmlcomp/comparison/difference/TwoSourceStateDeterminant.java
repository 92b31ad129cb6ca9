package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.collections15.Predicate;

/**
 * Implementation of {@link StateDeterminant} interface, which allows a client to determine
 * whether a specified {@link TwoSourceDifference} is in a specified {@link TwoSourceDifferenceState}.
 * Clients specialize their types' difference determinants by creating their own subclasses, supplying their
 * own {@link #areSame} method.
 *
 * @param <T> The snippet type of the TwoSourceDifferences that this StateDeterminant will be processing.
 */
public abstract class TwoSourceStateDeterminant<T> implements StateDeterminant<TwoSourceDifferenceState, TwoSourceDifference<T>> {

    /**
     * Keyed by state, filled once in the constructor and never changed afterwards.
     */
    private final Map<TwoSourceDifferenceState, Predicate<TwoSourceDifference<T>>> fStateToFunctionMap;

    /**
     * Constructor that registers a predicate for each difference state.
     */
    protected TwoSourceStateDeterminant() {
        super();
        fStateToFunctionMap = new EnumMap<TwoSourceDifferenceState, Predicate<TwoSourceDifference<T>>>(TwoSourceDifferenceState.class);

        // SAME hands the snippets to areSame even when one or both are null, so implementations
        // must accept null arguments.
        fStateToFunctionMap.put(
                TwoSourceDifferenceState.SAME,
                new Predicate<TwoSourceDifference<T>>() {
                    public boolean evaluate(TwoSourceDifference<T> difference) {
                        T left = difference.getLeftSnippet();
                        T right = difference.getRightSnippet();
                        return areSame(left, right);
                    }
                });
        // Only a missing left side counts. A difference with neither snippet satisfies neither
        // INSERTED nor DELETED.
        fStateToFunctionMap.put(
                TwoSourceDifferenceState.INSERTED,
                new Predicate<TwoSourceDifference<T>>() {
                    public boolean evaluate(TwoSourceDifference<T> difference) {
                        T left = difference.getLeftSnippet();
                        T right = difference.getRightSnippet();
                        return left == null && right != null;
                    }
                });
        fStateToFunctionMap.put(
                TwoSourceDifferenceState.DELETED,
                new Predicate<TwoSourceDifference<T>>() {
                    public boolean evaluate(TwoSourceDifference<T> difference) {
                        T left = difference.getLeftSnippet();
                        T right = difference.getRightSnippet();
                        return left != null && right == null;
                    }
                });
        // A missing side excludes MODIFIED, so when both snippets are present exactly one of SAME
        // and MODIFIED holds.
        fStateToFunctionMap.put(
                TwoSourceDifferenceState.MODIFIED,
                new Predicate<TwoSourceDifference<T>>() {
                    public boolean evaluate(TwoSourceDifference<T> difference) {
                        T left = difference.getLeftSnippet();
                        T right = difference.getRightSnippet();
                        if (left == null || right == null) {
                            return false;
                        } else {
                            return !areSame(left, right);
                        }
                    }
                });
    }

    /**
     * Only the four states registered in the constructor have predicates, so stateFlag must be one
     * of them.
     */
    public boolean isSatisfiedBy(TwoSourceDifferenceState stateFlag, TwoSourceDifference<T> difference) {
        return fStateToFunctionMap.get(stateFlag).evaluate(difference);
    }

    /**
     * Method implemented by the client in order to determine whether two object instances of the TwoSourceDifference's T
     * type can be considered to be the same.
     *
     * @param left Left parameter to compare
     * @param right Right parameter to compare
     * @return True only if the left and right objects should be considered to be the same.
     */
    public abstract boolean areSame(T left, T right);
}
