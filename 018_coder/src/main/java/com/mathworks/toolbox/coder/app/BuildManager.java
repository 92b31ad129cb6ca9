/*
 * Declares the build operations that sub-components can ask for: forcing a build, an initial build
 * only when needed, and building when needed before running an action or a deployment.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.util.ParameterRunnable;

import org.jetbrains.annotations.Nullable;

/**
 * <p>Interface defining common build operations available to sub-components.</p>
 */
public interface BuildManager {
    void forceBuild();

    void doInitialBuildIfNecessary();

    /**
     * Either handler may be passed as null.
     */
    void doInitialBuildIfNecessary(@Nullable ParameterRunnable<Boolean> resultHandler,
                                   @Nullable Runnable postAction);

    void buildIfNecessaryAndRun(Runnable action);

    void buildIfNecessaryAndRun(String canonicalPath, String program, DeploymentProcess deps);
}
