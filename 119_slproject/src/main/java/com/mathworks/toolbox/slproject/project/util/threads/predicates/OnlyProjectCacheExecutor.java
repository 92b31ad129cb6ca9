/*
 * Thread test that holds only for threads ProjectCacheExecutor reports as its own;
 * NotProjectCacheExecutor gives the opposite answer.
 */
package com.mathworks.toolbox.slproject.project.util.threads.predicates;

import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadPredicate;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectCacheExecutor;

public class OnlyProjectCacheExecutor implements ThreadPredicate {

    @Override
    public boolean evaluate(final Thread thread) {
        return ProjectCacheExecutor.isThreadInExecutor(thread);
    }
}
