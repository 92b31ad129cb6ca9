/*
 * Thread test that holds for any thread ProjectCacheExecutor does not report as its own, the
 * inverse of OnlyProjectCacheExecutor.
 */
package com.mathworks.toolbox.slproject.project.util.threads.predicates;

import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadPredicate;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectCacheExecutor;

public class NotProjectCacheExecutor implements ThreadPredicate {

    @Override
    public boolean evaluate(final Thread thread) {
        return !ProjectCacheExecutor.isThreadInExecutor(thread);
    }
}
