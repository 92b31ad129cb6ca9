/*
 * Stand-in for the host comparison tool's base of a three-way merge difference
 * (com.mathworks.comparisons.difference.three.BaseThreeWayMergeDifference): a three-way difference
 * with the snippet chosen for the merge target.
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseThreeWayMergeDifference<S> implements ThreeWayMergeDifference<S> {
    private final ThreeSourceDifference<S> fDelegate;
    private final List<DifferenceListener> fListeners = new CopyOnWriteArrayList<>();
    private volatile ThreeWaySourceChoice fTargetChoice;
    private volatile S fTargetSnippet;

    protected BaseThreeWayMergeDifference(ThreeSourceDifference<S> delegate) {
        fDelegate = delegate;
    }

    @Override
    public abstract ComparisonSource getSource(ComparisonSide side);

    @Override
    public ThreeSourceDifferenceState getState() {
        return fDelegate.getState();
    }

    @Override
    public void setTargetSnippetChoice(ComparisonSide side, S targetSnippet) {
        if (!(side instanceof ThreeWaySourceChoice)) {
            throw new IllegalArgumentException("Not a source of a three-way merge: " + side);
        }
        fTargetChoice = (ThreeWaySourceChoice) side;
        fTargetSnippet = targetSnippet;
        for (DifferenceListener listener : fListeners) {
            listener.differenceChanged();
        }
    }

    @Override
    public ThreeWaySourceChoice getTargetSnippetChoice() {
        return fTargetChoice;
    }

    @Override
    public S getTargetSnippet() {
        return fTargetSnippet;
    }

    @Override
    public S getSnippet(ComparisonSide side) {
        if (side == ThreeWayMergeChoice.TARGET) {
            return fTargetSnippet;
        }
        return fDelegate.getSnippet(side);
    }

    @Override
    public S getSnippet(ComparisonSource source) {
        ComparisonSource target = getSource(ThreeWayMergeChoice.TARGET);
        if (target != null && target.equals(source)) {
            return fTargetSnippet;
        }
        return fDelegate.getSnippet(source);
    }

    @Override
    public void setSnippet(ComparisonSource source, S snippet) {
        ComparisonSource target = getSource(ThreeWayMergeChoice.TARGET);
        if (target != null && target.equals(source)) {
            fTargetSnippet = snippet;
        } else {
            fDelegate.setSnippet(source, snippet);
        }
    }

    @Override
    public Collection<S> getSnippets() {
        Collection<S> snippets = new ArrayList<>(fDelegate.getSnippets());
        if (fTargetSnippet != null) {
            snippets.add(fTargetSnippet);
        }
        return snippets;
    }

    @Override
    public boolean isPartOfDifference(S snippet) {
        return snippet != null && (snippet.equals(fTargetSnippet) || fDelegate.isPartOfDifference(snippet));
    }

    @Override
    public boolean hasIntrinsicChanges(ComparisonSide side, ComparisonSide otherSide) {
        return fDelegate.hasIntrinsicChanges(side, otherSide);
    }

    @Override
    public void addListener(DifferenceListener listener) {
        fListeners.add(listener);
        fDelegate.addListener(listener);
    }

    @Override
    public void removeListener(DifferenceListener listener) {
        fListeners.remove(listener);
        fDelegate.removeListener(listener);
    }

    @Override
    public String toString() {
        return fDelegate + " -> " + fTargetChoice;
    }
}
