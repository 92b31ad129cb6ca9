// The host's part for the code generation report's trace service (018_coder), and no more: the
// host's report viewer sets the report folder and its trace data on the service and hands it the
// web UI's requests. Here: the folder given by -R-Dreport=DIR (its trace data at data/trace.json),
// one request for the report's traceable files, and the answer printed.
// Run: jshell -R-Dreport=/tmp/report --class-path "target/classes:$(cat cp.txt)" examples/018_coder.jsh
import com.mathworks.toolbox.coder.report.trace.*;
import java.util.*;

ReportCodeTraceService service = new ReportCodeTraceService(null, "/coder/report");
service.setTraceDataFile(new java.io.File(System.getProperty("report")), "data/trace.json");
Map<String, Object> answer = service.respond(Map.of("file", "", "queryType", "traceableFiles"));
if (answer.containsKey("errorCode")) {
    System.out.println("refused: " + answer.get("errorCode") + " " + answer.get("errorMessage"));
} else if (answer.get("result") == null) {
    System.out.println("no trace data in the report");
} else {
    TraceDataReader.QueryResult result = (TraceDataReader.QueryResult) answer.get("result");
    result.sourceFiles.forEach(f -> System.out.println("source: " + f.file));
    result.targetFiles.forEach(f -> System.out.println("code:   " + f.file));
}
/exit
