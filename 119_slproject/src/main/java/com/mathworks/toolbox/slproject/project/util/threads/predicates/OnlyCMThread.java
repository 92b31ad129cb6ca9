/*
 * Thread test that holds only for threads CMExecutorService reports as its own; NotCMThread gives
 * the opposite answer.
 */
package com.mathworks.toolbox.slproject.project.util.threads.predicates;

import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadPredicate;

public class OnlyCMThread implements ThreadPredicate {

    @Override
    public boolean evaluate(final Thread thread) {
        return CMExecutorService.isThreadCMThread(thread);
    }
}
