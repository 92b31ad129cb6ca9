/*
 * Turns parallel per-record arrays (generated file, line, column range, token text, model element
 * SIDs) into a TraceData, converts code line/column pairs to character offsets in the generated
 * files, and writes the result as JSON. Callers supply inputs through the with* methods and then
 * call process(), and each array is read by record index up to the record count. process runs a
 * Processor on the calling thread. The Processor starts one analysis per distinct generated file,
 * on a small thread pool when there are more than ten such files, builds the TraceData from the
 * records meanwhile, waits for every analysis, rewrites coordinates and serializes. Failures are
 * stored in fException rather than thrown, and process rethrows them.
 */
package com.mathworks.toolbox.coder.report.trace;

import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Processes trace data by converting code line/column values to text offsets and doing file analysis.
 *
 */
public final class TraceInfoHelper {

    private final CountDownLatch fLatch;
    /**
     * Number of records read from fFiles, fTokenText, fLines, fStartCols, fEndCols and
     * fModelElems. Each of those arrays must have at least this many entries.
     */
    private final int fRecordCount;
    /**
     * When null, process still builds and converts the data but writes nothing.
     */
    private File fOutputFile;
    /**
     * One entry per record naming its generated file. Repeats are expected, and only distinct
     * names are analyzed.
     */
    private String[] fFiles;
    private int[] fLines;
    private int[] fStartCols;
    private int[] fEndCols;
    private String[] fScriptPaths;
    /**
     * Parallel to fScriptPaths. Each array is indexed by a character position in that script and
     * gives the line number, as RecordProcessor uses it for model start and end lines.
     */
    private int[][] fScriptLineMaps;
    private String[] fTokenText;
    /**
     * Each entry must be a String[] of SIDs in path:start-end form, and the cast in
     * RecordProcessor fails otherwise.
     */
    private Object[] fModelElems;
    /**
     * Set by a failing step, which then stops further processing. process rethrows it once the
     * Processor returns.
     */
    private volatile Exception fException;
    private boolean fProcessed;

    public TraceInfoHelper(@NotNull int recordCount) {
        // The record count is fixed here, and every with* setter only supplies arrays that must
        // match it.
        fRecordCount = recordCount;
        fLatch = new CountDownLatch(1);
    }

    @NotNull
    public TraceInfoHelper withOutputFile(@NotNull String outputFile) {
        assertNotProcesed();
        fOutputFile = new File(outputFile);
        return this;
    }

    @NotNull
    public TraceInfoHelper withScripts(@NotNull String[] scriptPaths, @NotNull Object[] lineMaps) {
        // Only checked when assertions are enabled. The lengths must match because index i pairs a
        // script path with its line map.
        assert scriptPaths.length == lineMaps.length;
        assertNotProcesed();
        fScriptPaths = scriptPaths;
        fScriptLineMaps = new int[lineMaps.length][];
        for (int i = 0; i < lineMaps.length; i++) {
            // Each element must be an int[], or this throws ClassCastException.
            fScriptLineMaps[i] = (int[]) lineMaps[i];
        }
        return this;
    }

    @NotNull
    public TraceInfoHelper withTokenFiles(@NotNull String[] files) {
        assertNotProcesed();
        fFiles = files;
        return this;
    }

    @NotNull
    public TraceInfoHelper withTokenText(@NotNull String[] tokenText) {
        assertNotProcesed();
        fTokenText = tokenText;
        return this;
    }

    @NotNull
    public TraceInfoHelper withTokenLines(@NotNull int[] tokenLines) {
        assertNotProcesed();
        fLines = tokenLines;
        return this;
    }

    @NotNull
    public TraceInfoHelper withTokenStartColumns(@NotNull int[] startColumns) {
        assertNotProcesed();
        fStartCols = startColumns;
        return this;
    }

    @NotNull
    public TraceInfoHelper withTokenEndColumns(@NotNull int[] endColumns) {
        assertNotProcesed();
        fEndCols = endColumns;
        return this;
    }

    @NotNull
    public TraceInfoHelper withModelElements(@NotNull Object[] modelElements) {
        assertNotProcesed();
        fModelElems = modelElements;
        return this;
    }

    public void process() throws  Exception {
        // Runs synchronously. Processor.run reports failure only through fException, so the check
        // afterwards is what turns it back into a thrown exception, possibly a wrapper caught from
        // a future.
        new Processor().run();
        if (fException != null) {
            throw fException;
        }
    }

    private void assertNotProcesed() {
        if (fProcessed) {
            throw new IllegalStateException("This TraceInfoHelper has already run.");
        }
    }

    /*
     Model SID data format is path:startIndex-endIndex.
     The search for '-' skips the first character after the colon so that a negative start index is allowed.
     */
    @NotNull
    private static SID parseSID(@NotNull String sid, @Nullable SID existing) {
        // Reuses the given SID instead of allocating, so a caller must read its values before the
        // next parse. Example: "a/b.m:-3-5" has its last colon at 5 and searches for '-' from 7,
        // finding it at 8. That gives file "a/b.m", start -3 and end 5. Using the last colon lets
        // the path itself contain colons, and input without a later '-' makes substring throw.
        SID result = existing;
        if (result == null) {
            result = new SID();
        }
        int lastColon = sid.lastIndexOf(':');
        result.setFile(sid.substring(0, lastColon));
        int endIndex = sid.indexOf('-', lastColon + 2);
        result.setStart(Integer.parseInt(sid.substring(lastColon + 1, endIndex)));
        result.setEnd(Integer.parseInt(sid.substring(endIndex + 1)));
        return result;
    }

    /**
     * Mutable holder that parseSID fills and RecordProcessor reuses across all model elements.
     */
    private static class SID {
        private String fFile;
        private int fStart;
        private int fEnd;

        public String getFile() {
            return fFile;
        }

        public void setFile(String file) {
            fFile = file;
        }

        public int getStart() {
            return fStart;
        }

        public void setStart(int start) {
            fStart = start;
        }

        public int getEnd() {
            return fEnd;
        }

        public void setEnd(int end) {
            fEnd = end;
        }
    }

    /**
     * Processes the trace records. Analyzes the generated code files (in the background when there are many),
     * builds the main TraceData object, converts code line/column coordinates to text offsets and then writes
     * the data out to a file.
     *
     */
    private class Processor implements Runnable {

        @Override
        public void run() {
            // Deduplicates file names in first-seen order. generateAnalyzerMap pairs futures with
            // names by walking this same set, so the two orders must stay identical.
            final LinkedHashSet<String> processedFiles = new LinkedHashSet<>(16);
            List<GeneratedCodeAnalyzer> filesToProcess = new LinkedList<>();
            for (String file : fFiles) {
                if (processedFiles.add(file)) {
                    filesToProcess.add(new GeneratedCodeAnalyzer(file));
                }
            }
            // Example: 11 to 30 distinct files get one background thread, so analysis overlaps
            // record building. More than 30 get two threads, capped at the processor count, and 10
            // or fewer run inline with no pool.
            final ExecutorService codeAnalysisExecutor = processedFiles.size() > 10
                    ? Executors.newFixedThreadPool(Math.min(Runtime.getRuntime().availableProcessors(),
                    processedFiles.size() > 30 ? 2 : 1))
                    : null;
            List<Future<CodeTraceFileAnalyzer>> traceFileAnalyzers = submitCodeAnalysisTasks(filesToProcess, codeAnalysisExecutor);
            // Record building goes through the same Future.get path as the inline analyzers, so
            // its failure arrives as a caught exception that is stored instead of thrown.
            Future<TraceData> recordProcessor = new ResolvedFuture<>(new RecordProcessor());
            TraceData data;
            try {
                data = recordProcessor.get();
            } catch (ExecutionException | InterruptedException e) {
                fException = e;
                // Stop any code analysis that is still running.
                if (codeAnalysisExecutor != null) {
                    // Interrupts pending analyses so pool threads do not keep running after the
                    // result has been abandoned.
                    codeAnalysisExecutor.shutdownNow();
                }
                return;
            }
            // Blocks until every analysis finishes, in submission order.
            Map<String, CodeTraceFileAnalyzer> analyzerMap = generateAnalyzerMap(traceFileAnalyzers, processedFiles, codeAnalysisExecutor);
            if (codeAnalysisExecutor != null) {
                codeAnalysisExecutor.shutdown();
            }
            // Null means an analysis failed and fException is already set. Returning here skips
            // conversion and writes no output file.
            if (analyzerMap == null) {
                return;
            }
            convertTextCoordinates(data, analyzerMap);
            try {
                serialize(data);
            } catch (IOException e) {
                fException = e;
            }
        }

        @NotNull
        private List<Future<CodeTraceFileAnalyzer>> submitCodeAnalysisTasks(@NotNull List<GeneratedCodeAnalyzer> filesToProcess,
                                                                     @Nullable ExecutorService executorService) {
            List<Future<CodeTraceFileAnalyzer>> traceFileAnalyzers = new LinkedList<>();
            for (GeneratedCodeAnalyzer analyzer : filesToProcess) {
                if (executorService != null) {
                    traceFileAnalyzers.add(executorService.submit(analyzer));
                } else {
                    traceFileAnalyzers.add(new ResolvedFuture<>(analyzer));
                }
            }
            return traceFileAnalyzers;
        }

        @Nullable
        private Map<String, CodeTraceFileAnalyzer> generateAnalyzerMap(@NotNull List<Future<CodeTraceFileAnalyzer>> traceFileAnalyzers,
                                                                       @NotNull LinkedHashSet<String> processedFiles,
                                                                       @Nullable ExecutorService codeAnalysisExecutor) {
            try {
                // Capacity of size/0.75 holds every distinct file without rehashing at the default
                // load factor.
                Map<String, CodeTraceFileAnalyzer> analyzerMap = new HashMap<>((int) Math.ceil(processedFiles.size() / .75));
                Iterator<String> fileNameIterator = processedFiles.iterator();
                for (Future<CodeTraceFileAnalyzer> fileAnalyzer : traceFileAnalyzers) {
                    try {
                        CodeTraceFileAnalyzer fa = fileAnalyzer.get();
                        // Relies on traceFileAnalyzers having been built in the iteration order of
                        // processedFiles, so the i-th future belongs to the i-th name.
                        analyzerMap.put(fileNameIterator.next(), fa);
                    } catch (InterruptedException | ExecutionException e) {
                        fException = e;
                        if (codeAnalysisExecutor != null) {
                            codeAnalysisExecutor.shutdownNow();
                        }
                        return null;
                    }
                }
                return analyzerMap;
            } finally {
                if (codeAnalysisExecutor != null) {
                    // Runs on both the success and failure paths. After shutdownNow, this extra
                    // shutdown has no further effect.
                    codeAnalysisExecutor.shutdown();
                }
            }
        }

        private void convertTextCoordinates(@NotNull TraceData data, @NotNull Map<String, CodeTraceFileAnalyzer> fileInfoMap) {
            // Checked once, and it only decides whether stored paths are rewritten with
            // backslashes at the end.
            boolean windows = PlatformInfo.isWindows();
            List<TraceLocation> codeLocations = data.getCodeLocations();
            for (TraceableFile file : data.getTraceableFiles()) {
                if (file.getFileType() == TraceableFile.FileType.MODEL) {
                    // Model locations need no conversion.
                    continue;
                }
                // Every CODE file path came from fFiles, and each distinct name was analyzed, so
                // the lookup finds an analyzer.
                CodeTraceFileAnalyzer fileInfo = fileInfoMap.get(file.getPath());
                int[] lineStarts = fileInfo.getLineStarts();
                for (Integer locationId : file.getLocationIds()) {
                    // Code location ids start at 1 and are assigned in list order, so id - 1 is
                    // the list index.
                    TraceLocation location = codeLocations.get(locationId - 1);
                    int lineOffset = lineStarts[location.getStartLine() - 1];
                    location.setStart(location.getStart() - 1 + lineOffset);
                    location.setEnd(location.getEnd() - 1 + lineOffset);

                    Map<Integer, CodeTraceFileAnalyzer.BlockDefinition> blockMap = fileInfo.getBlocks();
                    if (blockMap != null) {
                        // Looked up by the already converted start offset, so this must come after
                        // the offset rewrite above.
                        CodeTraceFileAnalyzer.BlockDefinition blockDef = blockMap.get(location.getStart());
                        // If a block starts here and its type matches the token text, extend the location to the block's end.
                        if (blockDef != null && blockDef.getBlockType().equals(location.getText())) {
                            location.setEnd(blockDef.getEnd());
                            location.setEndLine(blockDef.getEndLine());
                        }
                    }

                    // The token text is no longer needed.
                    location.setText(null);
                }
                // Done after the analyzer lookup, which needs the original separators. Model files
                // skip this loop, so their paths keep their separators.
                if (windows) {
                    file.setPath(file.getPath().replace('/', '\\'));
                }
            }
        }

        private void serialize(@NotNull TraceData data) throws IOException {
            // Without an output file, the finished data is discarded.
            if (fOutputFile != null) {
                String serializedData = TraceDataSerializer.serializeTraceData(data, null);
                FileUtils.writeStringToFile(fOutputFile, serializedData, "UTF-8");
            }
        }
    }

    private class RecordProcessor implements Callable<TraceData> {

        /**
         * Shared by code and model files and keyed by name. File ids are handed out from 0 in
         * first-seen order.
         */
        private final Map<String, TraceableFile> fTraceFiles = new LinkedHashMap<>(32);

        private int fFileIdCounter = 0;

        @Override
        public TraceData call() throws Exception {
            Map<String, int[]> slMap = createScriptLineMapMap();
            List<TraceLocation> codeLocations = new ArrayList<>(fRecordCount);
            // Code and model locations use separate counters, both starting at 1 because of the
            // pre-increment.
            int locationIdCounter = 0;
            int modelLocationIdCounter = 0;
            Map<String, TraceLocation> modelLocations = new LinkedHashMap<>(1024);
            SID sid = null;
            for (int i = 0; i < fRecordCount; i++) {
                // If this name was first registered as a MODEL file, that entry, with its MODEL
                // type, is returned.
                TraceableFile file = getTraceableFile(fFiles[i], TraceableFile.FileType.CODE);
                TraceLocation loc = new TraceLocation(++locationIdCounter);
                loc.setFileIndex(file.getFileId());
                loc.setText(fTokenText[i]);
                loc.setStart(fStartCols[i]);
                loc.setEnd(fEndCols[i]);
                loc.setStartLine(fLines[i]);
                // A code token spans one line, so its start and end lines are both the record's
                // line.
                loc.setEndLine(fLines[i]);
                codeLocations.add(loc);
                file.getLocationIds().add(loc.getLocationId());
                boolean anyUserVisible = false;
                for (String mElem : (String[]) fModelElems[i]) {
                    // Each model element is a SID of the form file:start-end
                    TraceLocation mLoc = modelLocations.get(mElem);
                    if (mLoc == null) {
                        sid = parseSID(mElem, sid);
                        int[] mfLineMap = slMap.get(sid.getFile());
                        mLoc = new TraceLocation(++modelLocationIdCounter);
                        // Only elements whose file is a known script are visible, because only
                        // those have a line map.
                        mLoc.setUserVisible(mfLineMap != null);
                        mLoc.setStart(sid.getStart());
                        mLoc.setEnd(sid.getEnd());
                        if (sid.getStart() >= 0 && mfLineMap != null) {
                            mLoc.setStartLine(mfLineMap[sid.getStart()]);
                        } else {
                            // When startLine = 0, it means the line is unknown.
                            mLoc.setStartLine(0);
                        }
                        if (sid.getEnd() >= 0 && mfLineMap != null) {
                            // End is treated as exclusive, so its last character is end - 1, but
                            // never earlier than start. Example: start 10 and end 10 looks up
                            // index 10.
                            mLoc.setEndLine(mfLineMap[Math.max(sid.getStart(), sid.getEnd() - 1)]);
                        } else {
                            // When endLine = 0, it means the line is unknown.
                            mLoc.setEndLine(0);
                        }
                        TraceableFile mFile = getTraceableFile(sid.getFile(), TraceableFile.FileType.MODEL);
                        mFile.getLocationIds().add(mLoc.getLocationId());
                        mLoc.setFileIndex(mFile.getFileId());
                        modelLocations.put(mElem, mLoc);
                    }
                    // Links are recorded both ways, with the model location listing code ids and
                    // the code location listing model ids.
                    mLoc.getTraces().add(loc.getLocationId());
                    loc.getTraces().add(mLoc.getLocationId());
                    // A code location is visible when at least one of its model elements is, and a
                    // record with no model elements stays invisible.
                    anyUserVisible = anyUserVisible || mLoc.isUserVisible();
                }
                loc.setUserVisible(anyUserVisible);
            }
            ArrayList<TraceLocation> mLocList = new ArrayList<>(modelLocations.values());
            ArrayList<TraceableFile> files = new ArrayList<>(fTraceFiles.values());
            return new TraceData(mLocList, codeLocations, files);
        }

        @NotNull
        private TraceableFile getTraceableFile(@NotNull String fileName, @NotNull TraceableFile.FileType fileType) {
            // Returns the existing entry regardless of the requested type.
            if (fTraceFiles.containsKey(fileName)) {
                return fTraceFiles.get(fileName);
            }
            TraceableFile impl = new TraceableFile(fFileIdCounter++, fileName, fileType);
            fTraceFiles.put(fileName, impl);
            return impl;
        }

        @NotNull
        private Map<String, int[]> createScriptLineMapMap() {
            // Keys must match the file part of a SID exactly. With duplicate script paths, the
            // later line map wins.
            Map<String, int[]> slMap = new HashMap<>((int) Math.ceil(fScriptPaths.length / .75));
            for (int i = 0; i < fScriptPaths.length; i++) {
                slMap.put(fScriptPaths[i], fScriptLineMaps[i]);
            }
            return slMap;
        }
    }

    private static class GeneratedCodeAnalyzer implements Callable<CodeTraceFileAnalyzer> {

        private final String fFileToProcess;
        private final CodeTraceFileAnalyzer fFileAnalyzer;

        GeneratedCodeAnalyzer(@NotNull String fileToProcess) {
            fFileToProcess = fileToProcess;
            // The analyzer object is created on the calling thread, while its process() work is
            // deferred to call(), which may run on a pool thread.
            fFileAnalyzer = new CodeTraceFileAnalyzer(new File(fFileToProcess));
        }

        @Override
        public CodeTraceFileAnalyzer call() throws IOException {
            fFileAnalyzer.process();
            return fFileAnalyzer;
        }
    }
}
