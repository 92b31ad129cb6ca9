package com.mathworks.toolbox.coder.report.trace;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Data from a code generation traceability report.
 */
public final class TraceData {
    /**
     * A location's ID is its position in its list plus one. TraceDataReader relies on this. Each
     * location's file index is a zero-based position in fTraceableFiles.
     */
    private final List<TraceLocation> fModelLocations;
    private final List<TraceLocation> fCodeLocations;
    private final List<TraceableFile> fTraceableFiles;

    /**
     * Constructor.
     *
     * @param modelLocations Tokens in the model.
     * @param codeLocations Tokens in generated and handwritten code.
     * @param traceableFiles Locations to which trace data maps.
     */
    public TraceData(@NotNull List<TraceLocation> modelLocations,
                     @NotNull List<TraceLocation> codeLocations,
                     @NotNull List<TraceableFile> traceableFiles) {
        // The lists are stored as given.
        fModelLocations = modelLocations;
        fCodeLocations = codeLocations;
        fTraceableFiles = traceableFiles;
    }

    /**
     * Returns tokens in the model.
     */
    @NotNull
    public List<TraceLocation> getModelLocations() {
        return fModelLocations;
    }

    /**
     * Returns tokens in generated and handwritten code.
     */
    @NotNull
    public List<TraceLocation> getCodeLocations() {
        return fCodeLocations;
    }

    /**
     * Returns locations to which trace data maps.
     */
    @NotNull
    public List<TraceableFile> getTraceableFiles() {
        return fTraceableFiles;
    }
}
