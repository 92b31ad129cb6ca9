/*
 * Thread test that holds for any thread CMExecutorService does not report as its own, the inverse
 * of OnlyCMThread.
 */
package com.mathworks.toolbox.slproject.project.util.threads.predicates;

import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadPredicate;

public class NotCMThread implements ThreadPredicate {

    @Override
    public boolean evaluate(final Thread thread) {
        return !CMExecutorService.isThreadCMThread(thread);
    }
}
