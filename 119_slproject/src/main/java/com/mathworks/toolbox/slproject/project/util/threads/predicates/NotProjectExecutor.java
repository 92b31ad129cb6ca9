/*
 * Thread test that holds for any thread ProjectExecutor does not report as its own, the inverse of
 * NotProjectExecutor's counterpart OnlyProjectExecutor.
 */
package com.mathworks.toolbox.slproject.project.util.threads.predicates;

import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadPredicate;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

public class NotProjectExecutor implements ThreadPredicate {

    @Override
    public boolean evaluate(final Thread thread) {
        return !ProjectExecutor.isThreadInExecutor(thread);
    }
}
