/*
 * Wraps a node difference and adds a merge target: a chosen side, a target snippet and a target
 * comparison source. Lookups by the target source or target side are answered by the wrapper, and
 * all others go to the delegate. Listeners are kept locally and also registered on the delegate,
 * so they hear target changes from here and whatever the delegate announces.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.merge.MergeUtils;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An implementation of {@link ThreeWayMergeDifference} to accommodate three-way merge
 * for node-based comparison source. This class is a delegated implementation.
 */
public class ThreeWayMergeNodeDifference implements ThreeWayMergeDifference<LightweightNode> {

    private final Difference<LightweightNode> fDelegate;
    private final Collection<DifferenceListener> fListeners;
    private final ComparisonSource fTargetSource;

    /**
     * These are volatile so a target set on one thread is seen by readers on others; both stay
     * null until a target is chosen.
     */
    private volatile ThreeWaySourceChoice fTargetChoice = null;
    private volatile LightweightNode fTargetSnippet = null;

    public ThreeWayMergeNodeDifference(final Difference<LightweightNode> delegate, final ComparisonSource targetSource) {
        fDelegate = delegate;
        // A copy-on-write list lets notifyListeners iterate a snapshot while listeners are added
        // or removed.
        fListeners = new CopyOnWriteArrayList<DifferenceListener>();
        fTargetSource = targetSource;
    }

    /**
     * Only ThreeWaySourceChoice sides are accepted; any other side type throws
     * IllegalArgumentException before any state changes.
     */
    @Override
    public void setTargetSnippetChoice(final ComparisonSide side, final LightweightNode value) {
        if (side instanceof ThreeWaySourceChoice) {
            fTargetChoice = (ThreeWaySourceChoice) side;
            fTargetSnippet = value;
            notifyListeners();
        } else {
            throw new IllegalArgumentException();
        }
    }

    private void notifyListeners() {
        for (final DifferenceListener listener : fListeners) {
            listener.differenceChanged();
        }
    }

    @Override
    public boolean hasIntrinsicChanges(final ComparisonSide side, final ComparisonSide otherSide) {
        return fDelegate.hasIntrinsicChanges(side, otherSide);
    }

    @Override
    public void addListener(final DifferenceListener listener) {
        // Listeners are registered in both places, so they receive this wrapper's target changes
        // and whatever the delegate announces.
        fListeners.add(listener);
        fDelegate.addListener(listener);
    }

    @Override
    public void removeListener(final DifferenceListener listener) {
        fListeners.remove(listener);
        fDelegate.removeListener(listener);
    }

    @Override
    public ThreeWaySourceChoice getTargetSnippetChoice() {
        return fTargetChoice;
    }

    @Override
    public LightweightNode getSnippet(final ComparisonSide side) {
        // The delegate's getSnippet and the target snippet are both handed to MergeUtils, which
        // picks the one for this side.
        return MergeUtils.getObjectForSide(side, fDelegate::getSnippet, fTargetSnippet);
    }

    @Override
    public ComparisonSource getSource(final ComparisonSide side) {
        // TARGET maps to the wrapper's own source. Other merge choices are converted by
        // SideUtil.getChoice into a side the delegate understands, and non-merge sides pass
        // straight through.
        if (side instanceof ThreeWayMergeChoice) {
            if (ThreeWayMergeChoice.TARGET.equals(side)) {
                return fTargetSource;
            } else {
                return fDelegate.getSource(SideUtil.getChoice((ThreeWayMergeChoice) side));
            }
        } else {
            return fDelegate.getSource(side);
        }
    }

    @Override
    public boolean isPartOfDifference(final LightweightNode snippet) {
        // Checks the target snippet first, then the delegate.
        return snippet.equals(fTargetSnippet) || fDelegate.isPartOfDifference(snippet);
    }

    @Override
    public Collection<LightweightNode> getSnippets() {
        // With no target, the delegate's collection is returned as is. Otherwise a new
        // unmodifiable collection holds the delegate's snippets plus the target, sized one larger.
        final Collection<LightweightNode> snippets = fDelegate.getSnippets();
        final Collection<LightweightNode> result;
        if (fTargetSnippet != null) {
            final Collection<LightweightNode> copy = new ArrayList<LightweightNode>(snippets.size() + 1);
            copy.addAll(snippets);
            copy.add(fTargetSnippet);
            result = Collections.unmodifiableCollection(copy);
        } else {
            result = snippets;
        }
        return result;
    }

    @Override
    public LightweightNode getSnippet(final ComparisonSource src) {
        return src.equals(fTargetSource) ? fTargetSnippet : fDelegate.getSnippet(src);
    }

    @Override
    public LightweightNode getTargetSnippet() {
        return fTargetSnippet;
    }

    @Override
    public void setSnippet(final ComparisonSource src, final LightweightNode snippet) {
        // Only a source equal to the target source changes the target snippet and notifies
        // listeners; the target choice is left unchanged.
        if (src.equals(fTargetSource)) {
            fTargetSnippet = snippet;
            notifyListeners();
        } else {
            fDelegate.setSnippet(src, snippet);
        }
    }

    @Override
    public Difference<LightweightNode> copy() {
        // The copy shares the delegate and target source but starts with no target choice, no
        // target snippet and no listeners of its own.
        return new ThreeWayMergeNodeDifference(fDelegate, fTargetSource);
    }

    /**
     * Provides a debug string representation of this so that its contents are as clear as possible.
     *
     * @return debug string representation of this.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (final ComparisonSide side : ThreeWayMergeChoice.values()) {
            sb.append(side.getID()).append(" | ").append(getSnippet(side)).append(" : ");
        }
        return sb.toString();
    }

}
