/*
 * Broadcast task whose evaluation request is a feval request built from the task id and caller
 * data. Instances come only from build, which wraps the task in a DisposableObjectWrapper. dispose
 * runs once under an atomic flag, releasing the request first and then any results already
 * received from the workers.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FevalBroadcastTask extends AbstractBroadcastTask {
    /** Request for the remote evaluation. */
    private final FevalEvaluationRequest fEvaluationRequest;
    
    /** Should only be disposed() once. */
    private final AtomicBoolean fIsDisposed = new AtomicBoolean( false );
    
    /** Creates a feval broadcast task wrapped for disposal. */
    public static DisposableObjectWrapper<FevalBroadcastTask> build(long id,
                                                                   Object data,
                                                                   int maxDiaryOutput) {
        FevalBroadcastTask retVal = new FevalBroadcastTask(id, data, maxDiaryOutput);
        return new DisposableObjectWrapper<FevalBroadcastTask>( retVal );            
    }

    /** Constructs a feval broadcast task. */
    private FevalBroadcastTask(long id, Object data, int maxDiaryOutput) {
        // Each task owns a fresh broadcast future, whose per-worker diaries are capped at
        // maxDiaryOutput characters.
        super(id, new DefaultBroadcastRemoteFuture(maxDiaryOutput));
        fEvaluationRequest = new FevalEvaluationRequest(id, data);         
    }

    @Override
    public EvaluationRequest getEvaluationRequest()throws CancellationException {
        return fEvaluationRequest;
    }

    public void dispose() {
        // compareAndSet succeeds only for the first caller; with assertions enabled a second
        // dispose fails the assert, and without them it skips all work.
        boolean didWorkToDisposeTask = fIsDisposed.compareAndSet(false, true);
        assert (didWorkToDisposeTask);
        if (didWorkToDisposeTask) {
            fEvaluationRequest.dispose();

            // Now iterate over our results (if any), and dispose of those as well.
            Collection<Instance> workers = getWorkers();
            if (workers == null) {
                return;
            }
            for (Instance worker : workers) {
                // Workers without a result yet give null here, and those are skipped.
                EvaluationResult result = getResult(worker);
                if (result != null) {
                    result.dispose();
                }
            }
        }
    }
}
