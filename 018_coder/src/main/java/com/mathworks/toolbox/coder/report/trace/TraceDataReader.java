/*
 * Answers traceability queries over a TraceData. The constructor builds a path index once, and
 * query uses it to find a file and choose whether code or model locations are the source side. It
 * then keeps only that file's locations plus everything they trace to and converts both sides into
 * flat LocationResult lists and per-file FileResult groups. Location and trace ids are one-based
 * positions in the location lists, while a location's file index is zero-based in the traceable
 * file list. getTraceableFiles only lists files, splitting model files from the rest.
 */
package com.mathworks.toolbox.coder.report.trace;

import com.mathworks.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reader for {@link TraceData}.
 */
public final class TraceDataReader {
    /** Map from path to TraceableFile. */
    private final Map<String, TraceableFile> fFileLookup;
    private final TraceData fData;

    /**
     * Constructor.
     *
     * @param data Code traceability data to query.
     */
    public TraceDataReader(@NotNull TraceData data) {
        fData = data;

        // Map files by path for quick lookups.
        fFileLookup = new HashMap<>((int) Math.ceil(data.getTraceableFiles().size() / 0.75));
        for (TraceableFile file : data.getTraceableFiles()) {
            fFileLookup.put(file.getPath(), file);
        }
    }

    /**
     * Returns all model and code file paths.
     */
    @NotNull
    public QueryResult getTraceableFiles() {
        QueryResult result = new QueryResult();
        result.sourceFiles = new LinkedList<>();
        result.targetFiles = new LinkedList<>();

        for (TraceableFile file : fData.getTraceableFiles()) {
            // Model files form the source side and every other file type the target side.
            boolean isSource = file.getFileType() == TraceableFile.FileType.MODEL;
            List<FileResult> list = isSource ? result.sourceFiles : result.targetFiles;
            // Location ids are not gathered here, so each FileResult's locations is null and both
            // location lists of the result stay null.
            list.add(toFileResult(file, isSource, false));
        }

        return result;
    }

    /**
     * Queries for trace data mapping to and from the specified file.
     */
    @NotNull
    public QueryResult query(@Nullable String file) {
        // A null, empty or unknown path leaves traceable null, which returns every model location
        // as source and every code location as target, unfiltered.
        TraceableFile traceable = file != null && !file.isEmpty() ? fFileLookup.get(file) : null;
        List<TraceLocation> sourceLocations, targetLocations;

        QueryResult result = new QueryResult();

        // A MODEL file keeps the default direction below.
        if (traceable != null && traceable.getFileType() != TraceableFile.FileType.MODEL) {
            // Target/code file: map from the code up to the model, and from the model down to the code.
            sourceLocations = fData.getCodeLocations();
            targetLocations = fData.getModelLocations();
        } else {
            // Default: map from the model down to the code, and the code up to the model.
            sourceLocations = fData.getModelLocations();
            targetLocations = fData.getCodeLocations();
        }

        if (traceable != null) {
            // Filter by the specified file.
            List<TraceLocation> sourceFiltered = new ArrayList<>(traceable.getLocationIds().size());
            List<TraceLocation> targetFiltered = new LinkedList<>();

            for (int locationId : traceable.getLocationIds()) {
                // Ids are one-based positions in the source list, hence the minus one.
                TraceLocation sourceLocation = sourceLocations.get(locationId - 1);
                sourceFiltered.add(sourceLocation);
                for (int targetId : sourceLocation.getTraces()) {
                    // A target reached from several source locations is added once per trace, so
                    // targetFiltered can hold repeats.
                    targetFiltered.add(targetLocations.get(targetId - 1));
                }
            }

            sourceLocations = sourceFiltered;
            targetLocations = targetFiltered;
        }

        Pair<List<LocationResult>, List<FileResult>> sourcePair = toLocationResults(sourceLocations, true);
        Pair<List<LocationResult>, List<FileResult>> targetPair = toLocationResults(targetLocations, false);
        result.sourceLocations = sourcePair.getFirst();
        result.sourceFiles = sourcePair.getSecond();
        result.targetLocations = targetPair.getFirst();
        result.targetFiles = targetPair.getSecond();

        return result;
    }

    @NotNull
    private Pair<List<LocationResult>, List<FileResult>> toLocationResults(@NotNull List<TraceLocation> locations,
                                                                           boolean isSource) {
        List<LocationResult> locationResults = new ArrayList<>(locations.size());
        // Linked map so files appear in the order their first location was seen; ids within each
        // FileResult follow the order of the locations list.
        Map<String, FileResult> fileResults = new LinkedHashMap<>();
        for (TraceLocation location : locations) {
            // The file index is a zero-based position in the traceable file list.
            TraceableFile file = fData.getTraceableFiles().get(location.getFileIndex());
            FileResult fileResult = fileResults.get(file.getPath());
            if (fileResult == null) {
                fileResult = toFileResult(file, isSource, true);
                fileResults.put(file.getPath(), fileResult);
            }
            fileResult.locations.add(location.getLocationId());

            LocationResult locationResult = new LocationResult();
            locationResult.locationId = location.getLocationId();
            locationResult.file = file.getPath();
            locationResult.start = location.getStart();
            locationResult.end = location.getEnd();
            locationResult.firstLine = location.getStartLine();
            locationResult.lastLine = location.getEndLine();
            locationResult.isSource = isSource;
            locationResult.isUserVisible = location.isUserVisible();
            locationResult.traces = location.getTraces();
            locationResults.add(locationResult);
        }

        // The grouped values are copied into a list in first-seen file order.
        return new Pair<>(locationResults, new ArrayList<>(fileResults.values()));
    }

    @NotNull
    private static FileResult toFileResult(@NotNull TraceableFile file, boolean isSource,
                                           boolean withLocations) {
        FileResult result = new FileResult();
        result.file = file.getPath();
        result.isSource = isSource;
        result.locations = withLocations ? new LinkedList<>() : null;
        return result;
    }

    /** The result of a query on TraceData. */
    public static final class QueryResult {
        public List<LocationResult> sourceLocations;
        public List<LocationResult> targetLocations;
        public List<FileResult> sourceFiles;
        public List<FileResult> targetFiles;
    }

    /** An element of the trace data. */
    public static final class LocationResult {
        public int locationId;
        public String file;
        public boolean isSource;
        public boolean isUserVisible;
        public int start;
        public int end;
        public int firstLine;
        public int lastLine;
        public List<Integer> traces;
    }

    /** A file in the traceability report. */
    public static final class FileResult {
        public String file;
        public boolean isSource;

        /** IDs of trace locations in this file, or null if not requested. */
        public List<Integer> locations;
    }
}
