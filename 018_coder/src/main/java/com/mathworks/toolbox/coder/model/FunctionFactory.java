package com.mathworks.toolbox.coder.model;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A minor factory object that encapsulates the mechanism by which new
 * function instances are created.
 *
 */
public interface FunctionFactory
{
    /**
     * Create a new function given a backing file, a short name (as it
     * appears in initial help text), and a specialization description.
     *
     * @param file the backing MATLAB file
     * @param functionName the function name
     * @param specializationName the function's specialization name
     * @return a new function instance
     */
    public @NotNull Function createFunction(@NotNull File file,
                                            @NotNull String functionName,
                                            @Nullable String specializationName);

    /**
     * This is the same as the three-argument form, with an explicit specialization id. Passing
     * null leaves the choice of id to the implementation.
     */
    public @NotNull Function createFunction(@NotNull File file,
                                            @NotNull String functionName,
                                            @Nullable String specializationName,
                                            @Nullable FunctionSpecializationId specializationId);
}
