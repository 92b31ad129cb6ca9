// The dependency graph view (119_slproject, extensions.dependency): a new project where a.m
// calls b, opened in the project window; "Dependency Analysis" is picked in the window's views and Analyze is
// pressed, as a user would; the analysis runs in the engine (the engine stand-in) and the graph view shows
// the files and their dependencies, which are printed here.
// Run: xvfb-run -a jshell -R-Djava.library.path=target/native --class-path target/classes:$(cat cp.txt) examples/119_dependency.jsh
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import java.awt.*;
import java.nio.file.*;
import javax.swing.*;

Path dir = Files.createTempDirectory("deps");
System.setProperty("prefdir", dir.resolve("prefs").toString());
Prefs.load();
SingletonProjectStore.enableUIResponse(true);
File root = Files.createDirectory(dir.resolve("demo")).toFile().getCanonicalFile();
File a = Files.writeString(root.toPath().resolve("a.m"), "function a\nx = b(2);\n").toFile();
File b = Files.writeString(root.toPath().resolve("b.m"), "function y = b(x)\ny = x + 1;\n").toFile();
new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false).add(java.util.List.of(a, b));
host.HostLauncher.startEngine();
SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
SingletonProjectStore.getInstance().addTopLevelProject(root);
<T extends Component> T find(Component c, Class<T> type, String name) {
    if (type.isInstance(c) && name.equals(c.getName())) return type.cast(c);
    if (c instanceof Container) for (Component ch : ((Container) c).getComponents()) { T f = find(ch, type, name); if (f != null) return f; }
    return null;
}
Thread.sleep(5000);
JTree views = find(Frame.getFrames()[0], JTree.class, "ProjectTaskTree");
SwingUtilities.invokeAndWait(() -> {
    for (int row = 0; row < views.getRowCount(); row++)
        if (String.valueOf(((javax.swing.tree.DefaultMutableTreeNode) views.getPathForRow(row).getLastPathComponent()).getUserObject()).contains("DependencyAnalysisViewNode"))
            views.setSelectionRow(row);
});
Thread.sleep(3000);
AbstractButton analyze = find(Frame.getFrames()[0], AbstractButton.class, "dependency.analyzeButton");
SwingUtilities.invokeAndWait(analyze::doClick);
Thread.sleep(5000);
var viewer = (com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer<?, ?, ?>) find(Frame.getFrames()[0], Component.class, "GraphView");
var shown = (edu.uci.ics.jung.graph.Graph<Object, Object>) (edu.uci.ics.jung.graph.Graph) viewer.getGraphLayout().getGraph();
for (Object edge : shown.getEdges()) System.out.println("dependency: " + shown.getSource(edge) + " -> " + shown.getDest(edge));
System.out.println("files shown: " + shown.getVertexCount());
/exit
