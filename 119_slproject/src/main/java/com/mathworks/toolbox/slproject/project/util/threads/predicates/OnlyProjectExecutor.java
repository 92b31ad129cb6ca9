/*
 * Thread test that holds only for threads ProjectExecutor reports as its own; NotProjectExecutor
 * gives the opposite answer.
 */
package com.mathworks.toolbox.slproject.project.util.threads.predicates;

import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadPredicate;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

public class OnlyProjectExecutor implements ThreadPredicate {

    @Override
    public boolean evaluate(final Thread thread) {
        return ProjectExecutor.isThreadInExecutor(thread);
    }
}
