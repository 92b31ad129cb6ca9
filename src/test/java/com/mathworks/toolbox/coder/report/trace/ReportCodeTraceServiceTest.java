package com.mathworks.toolbox.coder.report.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The report's trace service: it lists the traceable files of a report folder, and refuses when it has no data. */
class ReportCodeTraceServiceTest {

    private static Map<String, Object> request(String queryType) {
        Map<String, Object> request = new HashMap<>();
        request.put("file", "mag.c");
        request.put("queryType", queryType);
        return request;
    }

    @Test
    void listsTheTraceableFilesOfAReportFolder(@TempDir Path dir) throws Exception {
        File report = dir.resolve("index.html").toFile();
        Files.write(report.toPath(), "<html></html>".getBytes());
        TraceData data = new TraceData(Collections.<TraceLocation>emptyList(), Collections.<TraceLocation>emptyList(),
                Arrays.asList(new TraceableFile(0, "mag.m", TraceableFile.FileType.MODEL),
                        new TraceableFile(1, "mag.c", TraceableFile.FileType.CODE)));
        Files.createDirectories(dir.resolve("data"));
        Files.write(dir.resolve("data/trace.json"), TraceDataSerializer.serializeTraceData(data, null).getBytes("UTF-8"));

        ReportCodeTraceService service = new ReportCodeTraceService(null, "/report");
        service.setTraceDataFile(dir.toFile(), "data/trace.json");
        TraceDataReader.QueryResult result = (TraceDataReader.QueryResult) service.respond(request("traceableFiles")).get("result");

        assertEquals("mag.m", result.sourceFiles.get(0).file);
        assertEquals("mag.c", result.targetFiles.get(0).file);
    }

    @Test
    void refusesWithoutTraceData() {
        ReportCodeTraceService service = new ReportCodeTraceService(null, "/report");
        Map<String, Object> response = service.respond(request("data"));
        assertEquals(501, response.get("errorCode"));
    }
}
