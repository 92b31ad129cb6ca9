package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.mi.FixedPointMI;

import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code DefaultConversionResult} is the default implementation of {@link ConversionResult}.
 */
public final class DefaultConversionResult implements ConversionResult {
    /**
     * EnumMap iterates in enum declaration order; a type has an entry only after a file of that
     * type has been added or copied in.
     */
    private final Map<ArtifactType, Set<File>> fFiles =
        new EnumMap<>(ArtifactType.class);
    private final Map<File, File> fConversionMappings =
        new HashMap<>();

    /**
     * Construct a {@link DefaultConversionResult} whose contents are derived from
     * the given {@link FixedPointMI.OutputSummary} and {@link Configuration}.
     *
     * @param configuration The configuration data used during the conversion.
     * @param summary Data summarizing the results of the conversion.
     */
    DefaultConversionResult(final @NotNull Configuration configuration,
                            final @NotNull FixedPointMI.OutputSummary summary) {
        // Starts from empty maps via this(null).
        this();

        // Record file artifacts relative to source files in the project.
        if (summary.designFiles != null) {
            for (FixedPointMI.DesignFileInfo designFileInfo : summary.designFiles) {
                // The original file is assumed to be a .m file beside the configuration file; for
                // example, a configuration at /work/proj.prj and originalName "foo" give
                // /work/foo.m.
                final File originalFile =
                    new File(configuration.getFile().getParentFile(),
                             designFileInfo.originalName + ".m");
                final File convertedFile = new File(designFileInfo.convertedPath);
                final File wrapperFile = new File(designFileInfo.wrapperPath);
                addDesignFileSpec(originalFile, convertedFile, wrapperFile);
            }
        }
        addFilesFromStringArray(summary.mcosFiles, ArtifactType.CONVERTED_OTHER);
        addFilesFromStringArray(summary.mexFiles, ArtifactType.MEX);
        addFilesFromStringArray(summary.reports, ArtifactType.REPORT);
        addFilesFromStringArray(summary.otherFiles, ArtifactType.OTHER);
    }

    /** Construct an empty conversion result. */
    public DefaultConversionResult() {
        this(null);
    }

    /**
     * Construct a conversion result whose contents are initialized from the given {@code result}.
     *
     * @param result The other conversion result that will be used to initialize the
     *               generated result.
     *
     */
    DefaultConversionResult(final @Nullable ConversionResult result) {
        // Copy file records from the given result set.
        if (result != null) {
            for (final ArtifactType type : ArtifactType.values()) {
                // An entry is stored for every type, even when the other result returns an empty
                // set for it.
                fFiles.put(type, result.getFiles(type));
            }

            // Copy conversion mapping data from the given result.
            fConversionMappings.putAll(result.getOriginalToConvertedMappings());
        }
    }

    /** {@inheritDoc} */
    @Override
    public @NotNull Set<File> getFiles(final @NotNull ArtifactType... types) {
        // A new sorted set on each call: files are de-duplicated across types, callers may modify
        // it freely, and no types yields an empty set.
        final Set<File> allFiles = new TreeSet<>();
        for (final ArtifactType type : types) {
            if (fFiles.containsKey(type)) {
                allFiles.addAll(fFiles.get(type));
            }
        }
        return allFiles;
    }

    /** {@inheritDoc} */
    @Override
    public @NotNull Set<File> getAllFiles() {
        return getFiles(ArtifactType.values());
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable File getConvertedFile(final @NotNull File original) {
        return fConversionMappings.get(original);
    }

    /** {@inheritDoc} */
    @Override
    public @NotNull Map<File, File> getOriginalToConvertedMappings() {
        // A copy in HashMap iteration order, so callers cannot change the stored mappings.
        return new LinkedHashMap<>(fConversionMappings);
    }

    /**
     * Specify a recorded design file.
     *
     * @param originalFile The non-null {@link File} instance representing the original
     *                     source file.
     * @param convertedFile The non-null {@link File} instance representing the file
     *                      containing the converted code.
     * @param wrapperFile The non-null {@link File} instance representing the file
     *                    containing the wrapper function that was generated as part of 
     *                    the conversion.
     */
    public void addDesignFileSpec(final @NotNull File originalFile,
                                  final @NotNull File convertedFile,
                                  final @NotNull File wrapperFile) {
        // If the converted file is missing, the whole spec is dropped. The wrapper is checked
        // separately in addFile(), so the mapping can be kept while a missing wrapper is skipped.
        if (convertedFile.exists()) {
            addFile(convertedFile, ArtifactType.CONVERTED_ENTRY_POINT);
            addFile(wrapperFile, ArtifactType.WRAPPER_FUNCTION);
            // A later spec with the same original file replaces the earlier mapping.
            fConversionMappings.put(originalFile, convertedFile);
        }
    }

    /**
     * Record an additional file {@code file}.
     *
     * @param file A non-null {@link File} instance representing the artifact to be recorded.
     * @param type An {@link ArtifactType} reflecting the role in the overall conversion
     *             process played by the recorded artifact.
     */
    public void addFile(final @NotNull File file, final @NotNull ArtifactType type) {
        // Don't add files that don't exist.
        if (!file.exists()) {
            // Existence is checked only when the file is added; a file deleted later stays
            // recorded.
            return;
        }

        Set<File> artifactFiles = fFiles.get(type);
        if (artifactFiles == null) {
            // Sets are created on first use, so types never added have no entry.
            artifactFiles = new HashSet<>();
            fFiles.put(type, artifactFiles);
        }
        artifactFiles.add(file);
    }

    /**
     * Records several files at once.
     *
     * @param fileNames An array of file path names.
     * @param type The {@link ArtifactType} that all files specified by {@code fileNames}
     *             will represent.
     */
    private void addFilesFromStringArray(final @Nullable String[] fileNames,
                                         final @NotNull ArtifactType type) {
        // A null array is ignored, the same as an empty one.
        if (fileNames != null) {
            for (String fileName : fileNames) {
                addFile(new File(fileName), type);
            }
        }
    }
}
