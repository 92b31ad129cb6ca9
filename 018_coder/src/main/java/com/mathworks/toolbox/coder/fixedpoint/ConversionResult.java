package com.mathworks.toolbox.coder.fixedpoint;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstraction of a conversion result.
 */
public interface ConversionResult {

    /**
     * Returns the set of all files related to this conversion of the appropriate type.
     */
    public @NotNull Set<File> getFiles(final @NotNull ArtifactType... types);

    /**
     * Returns the set of all files related to this conversion.
     */
    public @NotNull Set<File> getAllFiles();

    /**
     * Returns the converted version of the specified {@code originalFile}, or {@code null} if the
     * input file was not converted.
     */
    public @Nullable File getConvertedFile(final @NotNull File originalFile);

    /**
     * Returns a map between original source files and their converted equivalents.
     */
    public @NotNull Map<File, File> getOriginalToConvertedMappings();

    /**
     * Categories used to filter files in getFiles(ArtifactType...); getAllFiles() returns the
     * files without filtering by type.
     */
    public enum ArtifactType { CONVERTED_ENTRY_POINT, CONVERTED_OTHER, WRAPPER_FUNCTION, REPORT, MEX, OTHER }

}
