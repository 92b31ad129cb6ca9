package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.toolbox.coder.mi.InferenceMI;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.PotentialDifference;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * BuildCommand calls this once per execution, on the event thread. After validation errors, a
 * MATLAB failure, cancellation or a failed restoration, every argument is null and succeeded is
 * false. Even after success, buildResult is null when MATLAB returned no BuildResult.
 */
public interface BuildOutputHandler
{
    /**
     * Notifies the handler that the build has finished and passes the build output data.
     *
     * @param buildResult build result, or null if there was an error during build
     * @param onLoadPathFiles files on the MATLAB path, or null if there was an error
     * @param inferenceStruct inference structure returned by mlhdl/emlc.
     *                        If null, there was an error.
     * @param errors build errors, or null if there were none
     * @param potentialDifferences potential differences between MATLAB and codegen results, or
     *                             null if there were none
     * @param succeeded true if successful, regardless of validity of
     * <code>buildResult</code>.
     */
    void buildFinished(@Nullable BuildResult buildResult,
                       @Nullable final Set<File> onLoadPathFiles,
                       @Nullable final InferenceMI.Inference inferenceStruct,
                       @Nullable List<BuildError> errors,
                       @Nullable
                       List<PotentialDifference> potentialDifferences,
                       boolean succeeded);
}
