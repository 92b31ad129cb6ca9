/*
 * Declares one operation that launches an MVM session from install paths, an init command,
 * environment variables, JVM options and timeouts, returning a PCTMvm.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab.mvm;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

public interface PCTMvmFactory {

    PCTMvm createMVM(String matlabRoot, String matlabExecPath, String initCommand, Map<String, String> environment, String[] jvmOptions, long timeoutDuration, long timeoutDurationForFactoryTerminate, Consumer<String> outputConsumer) throws IOException, InterruptedException;
}
