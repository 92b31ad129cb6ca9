/*
 * Holds a MATLAB command and fixed extra arguments, and keeps one pending request built for a
 * project root: setRoot prepares the request and run submits it without waiting.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.matlab;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;

import java.util.concurrent.atomic.AtomicReference;

class ProjectEventCallback {
    private final String fCommand;
    private final Object[] fArgs;

    private AtomicReference<MatlabRequest<Void>> fJob = new AtomicReference<>();

    ProjectEventCallback(final String command,
                         final Object... args) {
        fCommand = command;
        fArgs = args;
    }

    public void setRoot(final String root) {
        // The root goes first, then the fixed arguments; for example, args ("x", 2) with root "/p"
        // give ("/p", "x", 2). A null args array yields just the root.
        final Object[] callArgs = new Object[(fArgs == null ? 0 : fArgs.length) + 1];
        callArgs[0] = root;
        int i = 1;
        if (fArgs != null) {
            for (final Object o : fArgs) {
                callArgs[i++] = o;
            }
        }

        final MatlabFevalRequest job =
            new MatlabFevalRequest(
                fCommand,
                0,
                callArgs
            );

        fJob.set(job);
    }

    public void run() {
        // getAndSet(null) ensures each prepared request is submitted at most once, even if run is
        // called again.
        final MatlabRequest<Void> job = fJob.getAndSet(null);
        if (job != null) {
            MvmContext.get().getExecutor().submit(job);
        }
    }
}
