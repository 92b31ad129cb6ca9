/*
 * Collects clear requests from incoming messages and hands them to MATLAB in batches. dispatch
 * queues each command and submits an feval of distcomp.clearFunction, with this dispatcher as its
 * only argument, only when the queue was empty. drainClearCommands takes and empties the whole
 * batch. It is the only method that empties the queue, so no new feval is submitted until the
 * pending batch has been drained.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

final class ClearNotificationDispatcher implements Dispatcher<ClearNotificationCommand> {
    private static final int CLEAR_FUNCTION_NARGSOUT = 0;
    private static final String CLEAR_FUNCTION = "distcomp.clearFunction";
    private static final Writer DISCARD_OUTPUT = null;

    private static final String CLASS = ClearNotificationDispatcher.class.getSimpleName();

    /**
     * Holds the pending commands. Both methods that touch it are synchronized on this dispatcher,
     * so the check-and-add and the take-and-clear steps never interleave.
     */
    private final List<ClearNotificationCommand> fThingsToClear = new ArrayList<ClearNotificationCommand>();

    @Override
    public Class<ClearNotificationCommand> getRootMessageClass() {
        return ClearNotificationCommand.class;
    }

    @Override
    public void dispatch(final ClearNotificationCommand message, final Instance source) {
        PackageInfo.LOGGER.fine(CLASS + ": dispatch()");
        final boolean shouldSubmitFeval = addClearCommand(message);
        // If the queue was empty, we need to submit a new feval.
        // If the queue was not empty, we are guaranteed that there is an
        //  outstanding feval that will pick up the latest command.

        if (shouldSubmitFeval) {
            final MatlabFevalRequest feval = new MatlabFevalRequest(CLEAR_FUNCTION,
                                                                    CLEAR_FUNCTION_NARGSOUT,
                                                                    DISCARD_OUTPUT,
                                                                    DISCARD_OUTPUT,
                                                                    new Object[] {this});
            final FutureFevalResult future = MatlabRefStore.getMVMRef().getExecutor().submit(feval);
            PackageInfo.LOGGER.fine(CLASS + ": Submitted feval: " + future);
        } else {
            PackageInfo.LOGGER.fine(CLASS + ": Did not submit an feval.");
        }
    }

    private synchronized boolean addClearCommand(final ClearNotificationCommand message) {
        // The emptiness check runs before the add under the same lock, so only one of several
        // racing callers sees true. For example, if A and B arrive at an empty queue, A gets true
        // and B gets false.
        final boolean shouldRunFeval = fThingsToClear.isEmpty();
        fThingsToClear.add(message);
        return shouldRunFeval;
    }

    /**
     * Returns null rather than an empty array when nothing is pending, so callers must check for
     * null.
     */
    public synchronized ClearNotificationCommand[] drainClearCommands() {
        if (!fThingsToClear.isEmpty()) {
            // The queue is copied into an array before it is cleared, so the returned batch does
            // not change when later commands are queued.
            final ClearNotificationCommand[] array = fThingsToClear.toArray(new ClearNotificationCommand[fThingsToClear.size()]);
            fThingsToClear.clear();
            return array;
        } else {
            return null;
        }
    }
}
