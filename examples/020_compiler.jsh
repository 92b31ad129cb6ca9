// A deployment project of the compiler's standalone target (hosted: the deploy tool's application compiler):
// a new project in the folder -Dprj.dir with its main file magicsquare.m (made here where missing), its
// settings, saved; then built: the build command runs the installation's compiler, <host root>/bin/mcc (the
// stand-in stubs/bin/mcc, put by the caller into a copy of the installation stand-in), with the project's arguments and files.
//   mkdir -p /tmp/host && cp -r target/classes/host-root/. /tmp/host/ && cp stubs/bin/mcc /tmp/host/bin/
//   jshell --class-path target/classes:$(cat cp.txt) -R-Dhost.root=/tmp/host -R-Djava.library.path=target/native \
//       -R-Dprj.dir=/tmp/magic examples/020_compiler.jsh
import com.mathworks.project.api.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.compiler.desktop.*;
import java.io.File;
import java.nio.file.*;
import java.util.concurrent.CountDownLatch;

Path dir = Files.createDirectories(Paths.get(System.getProperty("prj.dir", "/tmp/magic")));
if (!Files.exists(dir.resolve("magicsquare.m"))) Files.writeString(dir.resolve("magicsquare.m"), "function magicsquare(n)\ndisp(magic(n))\n");
Target standalone = PluginManager.getTarget("target.ezdeploy.standalone");
File prj = dir.resolve("magicsquare.prj").toFile();
Project project = ProjectManager.create(prj, standalone);
DeploytoolToolstripClient client = (DeploytoolToolstripClient) ApplicationCompilerClient.getInstance();
client.loadingFinished(project);
Configuration config = project.getConfiguration();
config.getFileSet("fileset.main").add(dir.resolve("magicsquare.m").toFile());
config.setParamAsString("param.appname", "magicsquare");
config.setParamAsString("param.target.type", "subtarget.standalone");
config.setParamAsFile("param.intermediate", dir.resolve("for_testing").toFile());
System.out.println("Saved: " + client.saveOperation());
System.out.println(Files.readString(prj.toPath()));
CountDownLatch done = new CountDownLatch(1);
DeploymentProcess build = ProjectApi.getInstance().createBuildProcess(config, prj);
build.addMonitor(new DeploymentProcessMonitor() {
    public void commandStarted(String command) { System.out.println("Build: " + command); }
    public void commandOutput(String line) { System.out.println("  " + line); }
    public void commandError(String line) { System.out.println("  error: " + line); }
    public void subProcessStarted(SubProcessType type) { }
    public void finished() { System.out.println("Build finished"); done.countDown(); }
    public void failed() { System.out.println("Build failed"); done.countDown(); }
    public void canceled() { System.out.println("Build canceled"); done.countDown(); }
});
build.start();
done.await();
/exit
