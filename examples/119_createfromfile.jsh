// The host's part for the create-from-file screen (119_slproject, GUI.createfromfile.CreateFromFileUI),
// and no more: the engine starts with its desktop and shows the screen on the project canvas for the
// seed file the user names in its folder; Create makes the project and opens it, Cancel closes the screen.
// Run (on a display): jshell -R-Djava.library.path=target/native -R--add-exports=java.desktop/sun.swing=ALL-UNNAMED -R-Dfolder=/path/to/folder -R-Dseed=main.m --class-path target/classes:$(cat cp.txt) examples/119_createfromfile.jsh
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.AbstractProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.CreateFromFileUI;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import java.nio.file.*;
import javax.swing.*;

File folder = new File(System.getProperty("folder")).getCanonicalFile();
File seed = new File(folder, System.getProperty("seed"));
System.setProperty("prefdir", Files.createTempDirectory("createfromfile").resolve("prefs").toString());
Prefs.load();
host.HostLauncher.startEngine();
SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
var closed = new java.util.concurrent.CountDownLatch(1);
SwingUtilities.invokeAndWait(() -> {
    try {
        ProjectCanvasController canvas = ProjectCanvasFactorySingleton.getInstance().provideFor("create-from-file");
        CreateFromFileUI ui = new CreateFromFileUI(java.util.List.of(seed), seed, () -> { canvas.removeCurrentChild(); closed.countDown(); }, canvas);
        canvas.setChild(new AbstractProjectCanvasChild() {
            public String getTitle() { return seed.getName(); }
            public JComponent getComponent() { return ui.getComponent(); }
        });
        ProjectCanvasFactorySingleton.getInstance().show();
    } catch (Exception e) {
        throw new IllegalStateException(e);
    }
});
closed.await();
// After Create the store opens the new project; its files are printed.
for (int i = 0; i < 100 && SingletonProjectStore.getFirstRoot() == null; i++) Thread.sleep(100);
var project = SingletonProjectStore.getFirstRoot();
if (project != null) System.out.println(project.getProjectControlSet().getProjectManager().getName() + ": " + project.getProjectControlSet().getProjectManager().getProjectFiles());
