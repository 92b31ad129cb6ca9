/*
 * Stand-in for the host comparison tool's base of a two-way merge difference
 * (com.mathworks.comparisons.difference.two.BaseTwoWayMergeDifference): a two-way difference whose
 * target snippet lives in the merge target's source.
 */
package com.mathworks.comparisons.difference.two;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.side.TwoWayMergeChoice;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseTwoWayMergeDifference<S> implements TwoWayMergeDifference<S> {
    private final TwoSourceDifference<S> fDelegate;
    private final ComparisonSource fTargetSource;
    private final List<DifferenceListener> fListeners = new CopyOnWriteArrayList<>();
    private volatile ComparisonSide fTargetChoice;
    private volatile S fTargetSnippet;

    protected BaseTwoWayMergeDifference(TwoSourceDifference<S> delegate, ComparisonSource targetSource) {
        fDelegate = delegate;
        fTargetSource = targetSource;
    }

    @Override
    public void setTargetSnippetChoice(ComparisonSide side, S targetSnippet) {
        fTargetChoice = SideUtil.getTwoMergeChoice(side) == TwoWayMergeChoice.LEFT
                ? com.mathworks.comparisons.util.Side.LEFT : com.mathworks.comparisons.util.Side.RIGHT;
        fTargetSnippet = targetSnippet;
        for (DifferenceListener listener : fListeners) {
            listener.differenceChanged();
        }
    }

    @Override
    public S getTargetSnippet() {
        return fTargetSnippet;
    }

    @Override
    public ComparisonSide getTargetSnippetChoice() {
        return fTargetChoice;
    }

    @Override
    public S getSnippet(ComparisonSide side) {
        if (SideUtil.getTwoMergeChoice(side) == TwoWayMergeChoice.TARGET) {
            return fTargetSnippet;
        }
        return fDelegate.getSnippet(side);
    }

    @Override
    public S getSnippet(ComparisonSource source) {
        if (fTargetSource != null && fTargetSource.equals(source)) {
            return fTargetSnippet;
        }
        return fDelegate.getSnippet(source);
    }

    @Override
    public ComparisonSource getSource(ComparisonSide side) {
        if (SideUtil.getTwoMergeChoice(side) == TwoWayMergeChoice.TARGET) {
            return fTargetSource;
        }
        return fDelegate.getSource(side);
    }

    @Override
    public void setSnippet(ComparisonSource source, S snippet) {
        if (fTargetSource != null && fTargetSource.equals(source)) {
            fTargetSnippet = snippet;
            for (DifferenceListener listener : fListeners) {
                listener.differenceChanged();
            }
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
