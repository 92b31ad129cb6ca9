/*
 * Relays three-way merge notifications to any number of registered listeners. The adapter is
 * itself a MergeDiffListener, so it can be registered wherever such a listener is accepted, and it
 * forwards each callback to every listener added through addListener, in the order they were
 * added. The listener list is copy-on-write, so listeners may be added or removed during a
 * notification; a loop already running keeps the list as it was when the loop began.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three;

import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.merge.MergeDiffListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.shared.computils.types.Listenable;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class MergeNotificationAdapter implements Listenable<MergeDiffListener<ThreeWayMergeDifference<LightweightNode>>>, MergeDiffListener<ThreeWayMergeDifference<LightweightNode>> {
    /**
     * Duplicates are allowed: a listener added twice is notified twice per event, and each
     * removeListener call drops only one occurrence.
     */
    private final Collection<MergeDiffListener<ThreeWayMergeDifference<LightweightNode>>> fMergeListeners = new CopyOnWriteArrayList<>();

    @Override
    public void mergeStarted() {
        for (MergeDiffListener<ThreeWayMergeDifference<LightweightNode>> listener : fMergeListeners) {
            listener.mergeStarted();
        }
    }

    @Override
    public void merged(Collection<ThreeWayMergeDifference<LightweightNode>> diffs) {
        for (MergeDiffListener<ThreeWayMergeDifference<LightweightNode>> listener : fMergeListeners) {
            listener.merged(diffs);
        }
    }

    @Override
    public void mergeableStateChanged(Collection<ThreeWayMergeDifference<LightweightNode>> difference) {
        for (MergeDiffListener<ThreeWayMergeDifference<LightweightNode>> listener : fMergeListeners) {
            listener.mergeableStateChanged(difference);
        }
    }

    @Override
    public void addListener(MergeDiffListener<ThreeWayMergeDifference<LightweightNode>> listener) {
        fMergeListeners.add(listener);
    }

    @Override
    public void removeListener(MergeDiffListener<ThreeWayMergeDifference<LightweightNode>> listener) {
        fMergeListeners.remove(listener);
    }
}
