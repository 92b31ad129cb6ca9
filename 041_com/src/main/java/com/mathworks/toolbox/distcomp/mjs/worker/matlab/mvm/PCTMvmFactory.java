/*
 * Builds a PCTMvm from a MATLAB root, working directory, session name, environment, JVM arguments
 * and two time values, sending command window text to stdoutSink. Creation may fail with
 * IOException or be interrupted.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab.mvm;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

public interface PCTMvmFactory {
    PCTMvm createMVM(String matlabroot,
                     String workingDir,
                     String sessionName,
                     Map<String, String> envMap,
                     String[] jvmArgs,
                     long startTime,
                     long completionTime,
                     Consumer<String> stdoutSink,
                     boolean useJvm) throws IOException, InterruptedException;
}
