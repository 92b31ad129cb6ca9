/*
 * Wraps a ThreeWayMergeDifference and passes each call, including equality, hashing and toString,
 * straight to the wrapped difference, holding no state of its own beyond that reference. A
 * subclass can override chosen methods and keep forwarding for the rest. Listeners added here are
 * registered on the wrapped object itself.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.three.ThreeSourceDifferenceState;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.Collection;

/**
 * Decorator for ThreeWayMergeDifference objects; forwards all calls to the underlying difference.
 *
 * @param <S> The snippet type contained in this ThreeWayMergeDifference.
 */
public class ThreeWayMergeDifferenceDecorator<S> implements ThreeWayMergeDifference<S> {

    /**
     * The wrapped difference. Every method reads or changes it directly, so changes made through
     * the decorator are visible through the delegate and the other way round.
     */
    private final ThreeWayMergeDifference<S> fDelegate;

    public ThreeWayMergeDifferenceDecorator(ThreeWayMergeDifference<S> delegate) {
        fDelegate = delegate;
    }

    /**
     * Returns the delegate's own copy, so the result is not wrapped in this decorator.
     */
    public Difference<S> copy() {
        return fDelegate.copy();
    }

    public ThreeSourceDifferenceState getState() {
        return fDelegate.getState();
    }

    public void setTargetSnippetChoice(ComparisonSide choice, S value) {
        fDelegate.setTargetSnippetChoice(choice, value);
    }

    public boolean isPartOfDifference(S snippet) {
        return fDelegate.isPartOfDifference(snippet);
    }

    public Collection<S> getSnippets() {
        return fDelegate.getSnippets();
    }

    public ThreeWaySourceChoice getTargetSnippetChoice() {
        return fDelegate.getTargetSnippetChoice();
    }

    public S getSnippet(ComparisonSource choice) {
        return fDelegate.getSnippet(choice);
    }

    public S getTargetSnippet() {
        return fDelegate.getTargetSnippet();
    }

    public S getSnippet(ComparisonSide side) {
        return fDelegate.getSnippet(side);
    }

    public ComparisonSource getSource(ComparisonSide side) {
        return fDelegate.getSource(side);
    }

    public void setSnippet(ComparisonSource side, S snippet) {
        fDelegate.setSnippet(side, snippet);
    }

    public void addListener(DifferenceListener listener) {
        fDelegate.addListener(listener);
    }

    public void removeListener(DifferenceListener listener) {
        fDelegate.removeListener(listener);
    }

    /**
     * Comparing with another decorator unwraps both and compares their delegates. Any other object
     * is handed to the delegate's equals, so a decorator can equal its bare delegate when that
     * delegate's equals allows it.
     */
    public boolean equals(Object o) {
        if (o instanceof ThreeWayMergeDifferenceDecorator) {
            ThreeWayMergeDifferenceDecorator decorator = (ThreeWayMergeDifferenceDecorator) o;
            return fDelegate.equals(decorator.fDelegate);
        } else {
            return fDelegate.equals(o);
        }
    }

    /**
     * Hashing the delegate keeps hashCode consistent with the unwrapping done in equals.
     */
    public int hashCode() {
        return fDelegate.hashCode();
    }

    public String toString() {
        return fDelegate.toString();
    }

    public boolean hasIntrinsicChanges(ComparisonSide side1, ComparisonSide side2) {
        return fDelegate.hasIntrinsicChanges(side1, side2);
    }
}
