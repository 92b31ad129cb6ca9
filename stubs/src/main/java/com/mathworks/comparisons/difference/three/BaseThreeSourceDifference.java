/*
 * Stand-in for the host comparison tool's base of a three-way difference
 * (com.mathworks.comparisons.difference.three.BaseThreeSourceDifference): the snippet of each side
 * and whether each pair of sides differs.
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseThreeSourceDifference<S> implements ThreeSourceDifference<S> {
    private final Map<ThreeWaySourceChoice, S> fSnippets = new EnumMap<>(ThreeWaySourceChoice.class);
    private final boolean fBaseTheirsChanged;
    private final boolean fBaseMineChanged;
    private final boolean fTheirsMineChanged;
    private final List<DifferenceListener> fListeners = new CopyOnWriteArrayList<>();

    protected BaseThreeSourceDifference(S base, S theirs, S mine, boolean baseTheirsChanged, boolean baseMineChanged,
                                        boolean theirsMineChanged) {
        fSnippets.put(ThreeWaySourceChoice.BASE, base);
        fSnippets.put(ThreeWaySourceChoice.THEIRS, theirs);
        fSnippets.put(ThreeWaySourceChoice.MINE, mine);
        fBaseTheirsChanged = baseTheirsChanged;
        fBaseMineChanged = baseMineChanged;
        fTheirsMineChanged = theirsMineChanged;
    }

    public boolean isBaseTheirsChanged() {
        return fBaseTheirsChanged;
    }

    public boolean isBaseMineChanged() {
        return fBaseMineChanged;
    }

    public boolean isTheirsMineChanged() {
        return fTheirsMineChanged;
    }

    @Override
    public abstract ComparisonSource getSource(ComparisonSide side);

    @Override
    public void addListener(DifferenceListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(DifferenceListener listener) {
        fListeners.remove(listener);
    }

    @Override
    public Collection<S> getSnippets() {
        Collection<S> snippets = new ArrayList<>();
        for (S snippet : fSnippets.values()) {
            if (snippet != null) {
                snippets.add(snippet);
            }
        }
        return snippets;
    }

    @Override
    public S getSnippet(ComparisonSource source) {
        for (ThreeWaySourceChoice choice : ThreeWaySourceChoice.values()) {
            ComparisonSource own = getSource(choice);
            if (own != null && own.equals(source)) {
                return fSnippets.get(choice);
            }
        }
        return null;
    }

    @Override
    public S getSnippet(ComparisonSide side) {
        return fSnippets.get(SideUtil.getSrcChoice(side));
    }

    @Override
    public void setSnippet(ComparisonSource source, S snippet) {
        for (ThreeWaySourceChoice choice : ThreeWaySourceChoice.values()) {
            ComparisonSource own = getSource(choice);
            if (own != null && own.equals(source)) {
                fSnippets.put(choice, snippet);
                for (DifferenceListener listener : fListeners) {
                    listener.differenceChanged();
                }
                return;
            }
        }
    }

    @Override
    public boolean isPartOfDifference(S snippet) {
        return fSnippets.containsValue(snippet);
    }

    @Override
    public boolean hasIntrinsicChanges(ComparisonSide side, ComparisonSide otherSide) {
        ThreeWaySourceChoice a = SideUtil.getSrcChoice(side);
        ThreeWaySourceChoice b = SideUtil.getSrcChoice(otherSide);
        if (a == b) {
            return false;
        }
        if (a != ThreeWaySourceChoice.MINE && b != ThreeWaySourceChoice.MINE) {
            return fBaseTheirsChanged;
        }
        if (a != ThreeWaySourceChoice.THEIRS && b != ThreeWaySourceChoice.THEIRS) {
            return fBaseMineChanged;
        }
        return fTheirsMineChanged;
    }

    @Override
    public String toString() {
        return fSnippets.toString();
    }
}
