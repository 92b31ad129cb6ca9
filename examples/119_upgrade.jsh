// The host's part for the project tool's upgrade (119_slproject, GUI.upgrade), and no more: the engine
// starts with its desktop and hands the launcher a project folder; here a new project with a text file
// and a model file stands in for the user's.
// Run: xvfb-run -a jshell -R-Djava.library.path=target/native --class-path target/classes:$(cat cp.txt) examples/119_upgrade.jsh
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.UpgradeGUILauncher;
import java.nio.file.*;

Path dir = Files.createTempDirectory("upgrade");
System.setProperty("prefdir", dir.resolve("prefs").toString());
Prefs.load();
File root = Files.createDirectory(dir.resolve("demo")).toFile().getCanonicalFile();
File notes = Files.writeString(root.toPath().resolve("notes.txt"), "hello").toFile();
File model = Files.writeString(root.toPath().resolve("plant.mdl"), "Model {\n  Name \"plant\"\n}\n").toFile();
var created = new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false);
created.add(java.util.List.of(notes, model));
created.dispose();
host.HostLauncher.startEngine();
javax.swing.SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
UpgradeGUILauncher.openProjectAndUpgrade(root.getPath());
Thread.sleep(10000);
for (java.awt.Window w : java.awt.Window.getWindows())
    if (w.isShowing() && w instanceof java.awt.Dialog) System.out.println("dialog: " + ((java.awt.Dialog) w).getTitle());
/exit
