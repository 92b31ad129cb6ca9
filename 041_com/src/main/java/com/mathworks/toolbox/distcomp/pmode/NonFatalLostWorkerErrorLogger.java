/*
 * Default logger for lost workers: it writes the error's localized message at level ZERO and
 * ignores which instance was lost.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

public class NonFatalLostWorkerErrorLogger implements LostWorkerErrorLogger {

    @Override
    public void logWorkerLostError(Instance remote, AbstractErrorHandler.FatalError fatalError) {
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, "A worker was lost: " + fatalError.getLocalizedMessage());
    }
    
}
