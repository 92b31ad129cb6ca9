/*
 * Stand-in for the host comparison tool's base of a two-way difference
 * (com.mathworks.comparisons.difference.two.BaseTwoWayDifference): the two sources, a snippet
 * for each side that has one, the chosen merge target and the listeners.
 */
package com.mathworks.comparisons.difference.two;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.side.TwoWayMergeChoice;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.Side;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseTwoWayDifference<S> implements TwoSourceDifference<S> {
    private final Map<Side, ComparisonSource> fSources = new EnumMap<>(Side.class);
    private final Map<Side, S> fSnippets = new EnumMap<>(Side.class);
    private final List<DifferenceListener> fListeners = new CopyOnWriteArrayList<>();
    private volatile Side fTargetChoice;
    private volatile S fTargetSnippet;

    protected BaseTwoWayDifference(ComparisonSource leftSource, ComparisonSource rightSource, Map<Side, S> snippets) {
        fSources.put(Side.LEFT, leftSource);
        fSources.put(Side.RIGHT, rightSource);
        for (Map.Entry<Side, S> entry : snippets.entrySet()) {
            if (entry.getValue() != null) {
                fSnippets.put(entry.getKey(), entry.getValue());
            }
        }
    }

    protected Map<Side, S> getSnippetMap() {
        return new EnumMap<>(fSnippets);
    }

    protected void fireDifferenceChanged() {
        for (DifferenceListener listener : fListeners) {
            listener.differenceChanged();
        }
    }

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
        return new ArrayList<>(fSnippets.values());
    }

    @Override
    public S getSnippet(ComparisonSource source) {
        for (Map.Entry<Side, ComparisonSource> entry : fSources.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(source)) {
                return fSnippets.get(entry.getKey());
            }
        }
        return null;
    }

    @Override
    public S getSnippet(ComparisonSide side) {
        TwoWayMergeChoice choice = SideUtil.getTwoMergeChoice(side);
        if (choice == TwoWayMergeChoice.TARGET) {
            return getTargetSnippet();
        }
        return fSnippets.get(choice == TwoWayMergeChoice.LEFT ? Side.LEFT : Side.RIGHT);
    }

    @Override
    public ComparisonSource getSource(ComparisonSide side) {
        return fSources.get(SideUtil.getTwoMergeChoice(side) == TwoWayMergeChoice.LEFT ? Side.LEFT : Side.RIGHT);
    }

    @Override
    public void setSnippet(ComparisonSource source, S snippet) {
        for (Map.Entry<Side, ComparisonSource> entry : fSources.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(source)) {
                fSnippets.put(entry.getKey(), snippet);
                fireDifferenceChanged();
                return;
            }
        }
    }

    @Override
    public boolean isPartOfDifference(S snippet) {
        return fSnippets.containsValue(snippet);
    }

    @Override
    public S getLeftSnippet() {
        return fSnippets.get(Side.LEFT);
    }

    @Override
    public S getRightSnippet() {
        return fSnippets.get(Side.RIGHT);
    }

    @Override
    public void setTargetSnippetChoice(ComparisonSide side, S targetSnippet) {
        fTargetChoice = SideUtil.getTwoMergeChoice(side) == TwoWayMergeChoice.LEFT ? Side.LEFT : Side.RIGHT;
        fTargetSnippet = targetSnippet;
        fireDifferenceChanged();
    }

    @Override
    public S getTargetSnippet() {
        return fTargetSnippet;
    }

    @Override
    public Side getTargetSnippetChoice() {
        return fTargetChoice;
    }
}
