// The host's part for the compiled components: start the runtime, give it a component archive
// and the compiled function, then call the component from Java.
// Run: jshell --class-path target/classes examples/064_javabuilder.jsh
import com.mathworks.toolbox.javabuilder.*;
import com.mathworks.toolbox.javabuilder.internal.NativeMCR;
import java.nio.file.*;
import java.util.zip.*;

MWApplication.initialize(MWMCROption.NODISPLAY, MWMCROption.logFile("example.log"));
System.out.println("log file: " + MWApplication.getMCRLogfileName() + ", no display: " + MWApplication.isMCRNoDisplaySet());

// The host's archive lm_net_classify.ctf in a folder, and the compiled function it holds.
Path dir = Files.createTempDirectory("lm_net_classify");
try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("lm_net_classify.ctf")))) {
    zip.putNextEntry(new ZipEntry("lm_net_classify/lmNetClassify.txt"));
    zip.write("class = sum(x) > 0".getBytes());
}
NativeMCR.define("lmNetClassify", (nargout, args) -> {
    double sum = 0;
    for (double v : (double[]) args[0]) sum += v;
    return new Object[]{sum > 0 ? "positive" : "negative"};
});

classify.lm_net_classify.LMClass lm = new classify.lm_net_classify.LMClass(dir.toString());
Object[] r = lm.lmNetClassify(1, new double[]{0.5, -0.2, 1.0});
System.out.println("lmNetClassify -> " + r[0] + "; extracted: " + Files.exists(dir.resolve("lm_net_class_C5C442F892F7B60F7B1FEA0B596A0B22/lm_net_classify/lmNetClassify.txt")));
classify.lm_net_classify.LMClass.disposeAllInstances();
MWApplication.terminate();
/exit
