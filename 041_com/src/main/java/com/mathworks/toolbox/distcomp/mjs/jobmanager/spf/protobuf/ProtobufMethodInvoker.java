package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.spf.OutputPayload;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.Callable;

/**
 * Utility class for invoking JobManagerService.Access methods with exception handling.
 */
class ProtobufMethodInvoker {
    private ProtobufMethodInvoker() {}

    /**
     * Convenience method for invoking the provided Callable and handling any exceptions.
     * @param methodName the method name - used for logging.
     * @param callable the callable that invokes the desired method.
     * @return the OutputPayload that contains the result to return to the client.
     */
    static OutputPayload invoke(final String methodName, final Callable<OutputPayload> callable) {
        // Every call is logged at FIVE before the callable runs.
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Invoked " + methodName + " from SPF service");
        // Catching Throwable means no exception or Error escapes to the SPF layer. Each failure is
        // logged at ONE with its stack trace and returned as an exception result.
        try {
            return callable.call();
        } catch (final Throwable throwable) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                    "An exception was thrown while invoking " + methodName, throwable);
            return ProtobufResultBuilder.createException(throwable);
        }
    }
}
