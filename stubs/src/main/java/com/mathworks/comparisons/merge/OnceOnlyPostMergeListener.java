/*
 * Stand-in for the host comparison tool's task run once after the next merge of a result
 * (com.mathworks.comparisons.merge.OnceOnlyPostMergeListener).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.MergeDiffResult;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OnceOnlyPostMergeListener<D> implements MergeDiffListener<D> {
    private final Runnable fTask;
    private final AtomicBoolean fDone = new AtomicBoolean();

    private OnceOnlyPostMergeListener(Runnable task) {
        fTask = task;
    }

    /** Runs the task after the next merge of the result; a result that cannot merge never runs it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void attach(DiffResult<?, ?> result, Runnable task) {
        if (result instanceof MergeDiffResult) {
            ((MergeDiffResult) result).getMergeSet().getMergeController().addListener(new OnceOnlyPostMergeListener(task));
        }
    }

    @Override
    public void mergeStarted() {
    }

    @Override
    public void merged(Collection<D> differences) {
        if (fDone.compareAndSet(false, true)) {
            fTask.run();
        }
    }

    @Override
    public void mergeableStateChanged(Collection<D> differences) {
    }
}
