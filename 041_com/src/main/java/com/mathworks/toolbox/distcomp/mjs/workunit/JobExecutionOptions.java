/*
 * Carries per-job execution settings, a flag that forces a Java worker and a startup environment
 * map, as an immutable serializable value with two shared presets.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class JobExecutionOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Uses the immutable empty map from Collections, so the shared preset cannot be changed
     * through getStartupEnvironment.
     */
    public static final JobExecutionOptions DEFAULT =  new JobExecutionOptions(false, Collections.<String,String>emptyMap());

    /**
     * Package-private preset that forces a Java worker with no extra environment.
     */
    static final JobExecutionOptions JAVA_OVERRIDE =  new JobExecutionOptions(true, Collections.<String,String>emptyMap());

    private final boolean fForceJavaWorker;

    private final Map<String, String> fStartupEnvironment;

    public JobExecutionOptions(final boolean forceJavaWorker,  final Map<String, String> startupEnvironment) {
        fForceJavaWorker = forceJavaWorker;
        // The map is kept as passed, so later changes to the caller's map show through
        // getStartupEnvironment.
        fStartupEnvironment = startupEnvironment;
    }

    public boolean isForceJavaWorker() {
        return fForceJavaWorker;
    }

    public Map<String, String> getStartupEnvironment() {
        return fStartupEnvironment;
    }


}
