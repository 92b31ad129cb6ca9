package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * Logs if the client to lab connection goes away at the other end.
 */
public class CommandListenerErrorLogger implements LostWorkerErrorLogger {

    @Override
    public void logWorkerLostError(final Instance instance,
                                   final AbstractErrorHandler.FatalError message) {
        // The log line always names the client as the lost peer, whatever instance is passed.
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Lost connection to client, probably because client closed connection: "
                   + instance);
    }
}
