// Package an app by script (hosted: the engine's packaging scripts call AppsPackagingService): a
// new apps project in the folder -Dapp.dir (its files: main file myapp.m and the resource
// table.csv, made here where missing), checked, packaged (the engine's appcreate.internal.packageapp
// makes the .mlappinstall file) and saved.
//   jshell --class-path target/classes:$(cat cp.txt) -R-Dapp.dir=/tmp/myapp examples/011_apps.jsh
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.apps.plugin.PackageCommand;
import com.mathworks.toolbox.apps.services.AppsPackagingService;
import java.nio.file.*;

Path dir = Files.createDirectories(Paths.get(System.getProperty("app.dir", "/tmp/myapp")));
if (!Files.exists(dir.resolve("myapp.m"))) Files.writeString(dir.resolve("myapp.m"), "function myapp\ndisp(magic(4))\n");
if (!Files.exists(dir.resolve("table.csv"))) Files.writeString(dir.resolve("table.csv"), "1,2\n3,4\n");
NativeMatlab.startEngine(false);
Files.deleteIfExists(dir.resolve("myapp.prj"));
String app = AppsPackagingService.createAppsProject(dir.toString(), "myapp");
AppsPackagingService.addMainFile(app, dir.resolve("myapp.m").toString());
AppsPackagingService.addResourceFile(app, dir.resolve("table.csv").toString());
AppsPackagingService.setAuthorName(app, System.getProperty("author", "Me"));
AppsPackagingService.setVersion(app, "1.0");
AppsPackagingService.setOutputFolder(app, dir.resolve("out").toString());
System.out.println("Check before the output folder exists: " + AppsPackagingService.validateProject(app).getMessage());
Files.createDirectories(dir.resolve("out"));
System.out.println("Check: " + (AppsPackagingService.validateProject(app).isSuccess() ? "OK" : AppsPackagingService.validateProject(app).getMessage()));
synchronized (PackageCommand.sObservationNotifier) {
    AppsPackagingService.packageProject(app);
    PackageCommand.sObservationNotifier.wait(10000);
}
System.out.println("Engine calls: " + NativeMatlab.evaluated());
System.out.println("App GUID: " + AppsPackagingService.getGUID(app));
String file = AppsPackagingService.getProjectFileLocation(app);
AppsPackagingService.closeProject(app);
System.out.println(Files.readString(Paths.get(file)));
/exit
