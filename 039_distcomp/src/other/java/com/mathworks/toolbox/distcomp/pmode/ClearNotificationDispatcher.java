/*
 * Collects clear requests from ClearNotificationCommand messages into one pending set, so that
 * MATLAB handles them with a single feval. dispatch adds each message's arguments to the set. Only
 * when the set was empty beforehand does it submit distcomp.clearFunction, passing this dispatcher
 * as its argument. drainArgumentsToBeCleared returns the set's contents and empties it, so the
 * next message starts a new feval. Both set operations share the instance lock.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ClearNotificationDispatcher implements Dispatcher<ClearNotificationCommand> {
	private static final String CLASS = ClearNotificationDispatcher.class.getSimpleName();
	private static final String CLEAR_FUNCTION = "distcomp.clearFunction";
	private static final Writer DISCARD_OUTPUT = null;
	private static final int CLEAR_FUNCTION_NARGSOUT = 0;

	private final Set<String> fThingsToClear = new HashSet<String>();

	@Override
	public void dispatch(ClearNotificationCommand message, Instance sender) {
		// Messages that arrive while a feval is pending only grow the set. A message with an empty
		// list still triggers a feval if nothing was pending.
		if (addArgumentsToBeCleared(message.getClearArguments())) {
			final MatlabFevalRequest fevalRequest
			= new MatlabFevalRequest(CLEAR_FUNCTION, Integer.valueOf(CLEAR_FUNCTION_NARGSOUT), DISCARD_OUTPUT, DISCARD_OUTPUT, new Object[] { this });
			final FutureFevalResult fevalResult = MatlabRefStore.getMVMRef().getExecutor().submit(fevalRequest);

			PackageInfo.LOGGER.fine(CLASS + ": Submitted feval: " + fevalResult);
		} else {
			PackageInfo.LOGGER.fine(CLASS + ": Did not submit an feval.");
		}
	}

	private synchronized boolean addArgumentsToBeCleared(List<String> fClearArguments) {
		final boolean wasNewlyPopulated = fThingsToClear.isEmpty();

		fThingsToClear.addAll(fClearArguments);

		// This is true only for the first batch after a drain, which keeps at most one feval
		// outstanding per batch.
		return wasNewlyPopulated;
	}

	public synchronized String[] drainArgumentsToBeCleared() {
		final List<String> commands = new ArrayList<String>();
		commands.addAll(fThingsToClear);
		fThingsToClear.clear();
		// Because the contents come from a HashSet, duplicates across messages collapse and the
		// array order is unspecified.
		return commands.toArray(new String[commands.size()]);
	}

	@Override
	public Class<ClearNotificationCommand> getRootMessageClass() {
		return ClearNotificationCommand.class;
	}
}
