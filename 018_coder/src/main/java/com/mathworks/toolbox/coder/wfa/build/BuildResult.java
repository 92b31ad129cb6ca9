package com.mathworks.toolbox.coder.wfa.build;

import java.io.File;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Outputs of a finished build. BuildCommand passes null instead when MATLAB's second output is not
 * an instance.
 */
public interface BuildResult
{
    /**
     * Returns the primary build output directory.
     *
     * @return primary build output directory.
     */
    @NotNull
    File getBuildOutputRoot();

    /**
     * Returns all of the build outputs generated.
     *
     * @return build outputs; not {@code null}.
     */
    @NotNull
    Collection<File> getBuildOutputFiles();

    /**
     * The nullable getters return null when the build did not produce that file.
     */
    @Nullable
    File getHtmlReport();

    @NotNull
    Collection<File> getExampleMainFiles();

    @NotNull
    Collection<File> getBinaries();

    @Nullable
    File getBuildInfoMatFile();

    @Nullable
    File getInferenceReportMatFile();
}
