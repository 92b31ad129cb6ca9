package com.mathworks.toolbox.coder.report.trace;

import com.mathworks.toolbox.coder.report.ReportUtils;
import com.mathworks.toolbox.coder.web.service.PlainService;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Service for retrieving traceability data as text.
 */
public final class ReportCodeTraceService extends PlainService {
    /**
     * Keys of the request map.
     */
    private static final String REQUEST_TYPE = "queryType";
    private static final String TYPE_ENUMERATE_TRACEABLES = "traceableFiles";
    private static final String TYPE_DATA = "data";
    private static final String REQUEST_FILE = "file";
    private static final String RESPONSE_RESULT_KEY = "result";
    /**
     * Sent when no trace file is set or it cannot be read.
     */
    private static final int NO_DATA_ERROR = 501;
    
    private final Object fMutex = new Object();

    // NOTE: All reads and writes to fTraceData, fReportFile, and fTraceFilePath must be synchronized
    // on fMutex.
    private File fReportFile;
    private String fTraceFilePath;
    private TraceDataReader fTraceData;

    /**
     * Sole constructor.
     *
     * @param route Service route.
     * @param publicRouteBase Public route base for IDE clients. See {@link PlainService} for more
     *     information.
     */
    public ReportCodeTraceService(@Nullable String route,
                                  @NotNull String publicRouteBase) {
        super(route, publicRouteBase);
    }

    @Override protected void constructResponse(@NotNull Object requestAny,
                                               @NotNull ResponseBuilder response) {
        // Example request: {file: 'myfile.h', queryType: 'data'}
        Map<?, ?> request = (Map<?, ?>) requestAny;
        // The file key is required even for the traceableFiles query, which does not use it.
        if (!request.containsKey(REQUEST_FILE)) {
            response.error(999, "Request must specify a file");
            return;
        }

        // When this is null, an error has already been set on the response or there is nothing to
        // report.
        TraceDataReader traceData = getTraceData(response);
        if (traceData == null) {
            return;
        }

        // A missing queryType defaults to a data query.
        String queryType = request.containsKey(REQUEST_TYPE) ?
                request.get(REQUEST_TYPE).toString() :
                TYPE_DATA;

        TraceDataReader.QueryResult result;
        switch (queryType) {
            case TYPE_DATA: {
                String file = request.get(REQUEST_FILE).toString();
                result = traceData.query(file);
                // Echo the requested file in the response.
                response.set(REQUEST_FILE, file);
                break;
            }
            case TYPE_ENUMERATE_TRACEABLES: {
                result = traceData.getTraceableFiles();
                break;
            }
            default: {
                response.error(999, "Unrecognized query type: " + queryType);
                return;
            }
        }
        response.set(RESPONSE_RESULT_KEY, result);
    }

    /**
     * Returns the current instance of traceability data for the associated report, or {@code null}
     * if none is available. Loads the data if it has not been loaded yet.
     */
    @Nullable
    private TraceDataReader getTraceData(@NotNull ResponseBuilder response) {
        TraceDataReader traceData;
        File reportFile;
        String traceFilePath;
        // Snapshot the fields under the lock. Loading happens outside it, so a slow read does not
        // block setTraceDataFile.
        synchronized (fMutex) {
            traceData = fTraceData;
            reportFile = fReportFile;
            traceFilePath = fTraceFilePath;
        }
        if (traceData == null) {
            if (reportFile == null) {
                response.error(NO_DATA_ERROR, "No traceability data available");
                return null;
            }
            try {
                // If this yields null, null is returned with no error set on the response.
                String json = ReportUtils.readTextForReport(reportFile, traceFilePath);
                traceData = (json != null) ?
                        new TraceDataReader(TraceDataSerializer.deserializeTraceData(json)) :
                        null;
            } catch (IOException e) {
                response.error(NO_DATA_ERROR, "Could not load traceability data from disk");
                return null;
            }

            // Cache the data if the report file still matches the one that was used to load it (which
            // may have changed after the above file read).
            synchronized (fMutex) {
                // Concurrent loads may both read the file, and the later one is cached.
                if (reportFile.equals(fReportFile) && traceFilePath.equals(fTraceFilePath)) {
                    fTraceData = traceData;
                }
            }
        }
        return traceData;
    }

    /**
     * Sets the location for reading traceability data for this report.
     *
     * @param htmlFileAbs Absolute filename of the HTML file for the report.
     * @param relDataPath File location of the traceability data, relative to htmlFileAbs.
     */
    public void setTraceDataFile(@Nullable String htmlFileAbs, @NotNull String relDataPath) {
        // A null HTML file leaves no data, so queries get NO_DATA_ERROR.
        setTraceDataFile(htmlFileAbs != null ? new File(htmlFileAbs) : null, relDataPath);
    }

    /**
     * Sets the location for reading traceability data for this report.
     *
     * @param htmlFileAbs Absolute filename of the HTML file for the report.
     * @param relDataPath File location of the traceability data, relative to htmlFileAbs.
     */
    public void setTraceDataFile(@Nullable File htmlFileAbs, @NotNull String relDataPath) {
        synchronized (fMutex) {
            fReportFile = htmlFileAbs;
            fTraceFilePath = relDataPath;
            // Dropping the cache makes the next request reload from the new location.
            fTraceData = null;
        }
    }
}
