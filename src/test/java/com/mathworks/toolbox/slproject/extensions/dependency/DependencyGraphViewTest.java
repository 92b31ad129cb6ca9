package com.mathworks.toolbox.slproject.extensions.dependency;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview.DependencyAnalysisViewNode;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import edu.uci.ics.jung.graph.Graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The dependency graph view: the project window's "Dependency Analysis" view asks
 * the engine to analyze the project, and the graph view shows the engine's answer (a.m calls b, so
 * the edge a.m -> b.m; notes.txt stands alone).
 */
class DependencyGraphViewTest {

    @Test
    void analyzingShowsTheEnginesGraph(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        SingletonProjectStore.enableUIResponse(true);
        File root = Files.createDirectory(dir.resolve("deps")).toFile().getCanonicalFile();
        File a = Files.writeString(root.toPath().resolve("a.m"), "function a\n% calls c in a comment only\nx = b(2);\n").toFile();
        File b = Files.writeString(root.toPath().resolve("b.m"), "function y = b(x)\ny = 'a' + x;\n").toFile();
        File notes = Files.writeString(root.toPath().resolve("notes.txt"), "b\n").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Deps").create(false).add(Arrays.asList(a, b, notes));

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            waitFor(() -> SingletonProjectCanvasController.getInstance().getChild() instanceof ProjectUI ? true : null);
            JTree views = waitFor(() -> find(Frame.getFrames()[0], JTree.class, "ProjectTaskTree"));
            SwingUtilities.invokeAndWait(() -> {
                for (int row = 0; row < views.getRowCount(); row++) {
                    Object node = ((DefaultMutableTreeNode) views.getPathForRow(row).getLastPathComponent()).getUserObject();
                    if (node instanceof DependencyAnalysisViewNode) {
                        views.setSelectionRow(row);
                    }
                }
            });
            AbstractButton analyze = waitFor(() -> {
                AbstractButton button = find(Frame.getFrames()[0], AbstractButton.class, "dependency.analyzeButton");
                return button != null && button.isShowing() && button.isEnabled() ? button : null;
            });
            SwingUtilities.invokeAndWait(analyze::doClick);

            @SuppressWarnings("unchecked")
            ComponentVisualizationViewer<DependencyVertex, DependencyEdge, ?> viewer = waitFor(() -> {
                Component c = find(Frame.getFrames()[0], ComponentVisualizationViewer.class, "GraphView");
                return c != null && c.isShowing() ? (ComponentVisualizationViewer<DependencyVertex, DependencyEdge, ?>) c : null;
            });
            Graph<DependencyVertex, DependencyEdge> shown = waitFor(() -> {
                Graph<DependencyVertex, DependencyEdge> g = viewer.getGraphLayout().getGraph();
                return g.getEdgeCount() == 1 ? g : null;
            });
            DependencyEdge edge = shown.getEdges().iterator().next();
            assertEquals("a.m", shown.getSource(edge).getFile().getName());
            assertEquals("b.m", shown.getDest(edge).getFile().getName());
            assertEquals(3, shown.getVertexCount(), "every project file is a vertex");
            assertTrue(NativeMatlab.evaluated().contains("analyze"), "the analysis ran in the engine");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /**
     * After a file of a project whose graph was shown is renamed, the toolstrip's Analyze (an analysis the
     * user asked for) shows the renamed file and its edge, not only the files that kept their places.
     */
    @Test
    void analyzeAfterARenameShowsTheRenamedFile(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        SingletonProjectStore.enableUIResponse(true);
        File root = Files.createDirectory(dir.resolve("hive")).toFile().getCanonicalFile();
        File count = Files.writeString(root.toPath().resolve("hive_count.m"), "function hive_count\nw = wax_weight(2);\n").toFile();
        File wax = Files.writeString(root.toPath().resolve("wax_weight.m"), "function y = wax_weight(x)\ny = x;\n").toFile();
        File notes = Files.writeString(root.toPath().resolve("notes.txt"), "bees\n").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Hive").create(false).add(Arrays.asList(count, wax, notes));

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            waitFor(() -> SingletonProjectCanvasController.getInstance().getChild() instanceof ProjectUI ? true : null);
            JTree views = waitFor(() -> find(Frame.getFrames()[0], JTree.class, "ProjectTaskTree"));
            SwingUtilities.invokeAndWait(() -> {
                for (int row = 0; row < views.getRowCount(); row++) {
                    Object node = ((DefaultMutableTreeNode) views.getPathForRow(row).getLastPathComponent()).getUserObject();
                    if (node instanceof DependencyAnalysisViewNode) {
                        views.setSelectionRow(row);
                    }
                }
            });
            SwingUtilities.invokeAndWait(waitFor(() -> shownButton("dependency.analyzeButton"))::doClick);
            @SuppressWarnings("unchecked")
            ComponentVisualizationViewer<DependencyVertex, DependencyEdge, ?> viewer = waitFor(() -> {
                Component c = find(Frame.getFrames()[0], ComponentVisualizationViewer.class, "GraphView");
                return c != null && c.isShowing() ? (ComponentVisualizationViewer<DependencyVertex, DependencyEdge, ?>) c : null;
            });
            waitFor(() -> viewer.getGraphLayout().getGraph().getVertexCount() == 3 ? true : null);
            waitFor(DependencyGraphViewTest::settled);

            waitFor(() -> onEdt(DependencyGraphViewTest::analyzeTool));
            File comb = new File(root, "comb_mass.m");
            manager.move(wax, comb);
            Files.writeString(count.toPath(), "function hive_count\nw = comb_mass(2);\n");
            // The toolstrip is built again as the project changes: its Analyze is found and pressed in one step, and
            // turns off once pressed.
            waitFor(() -> onEdt(() -> {
                AbstractButton perform = analyzeTool();
                if (perform == null) {
                    return null;
                }
                perform.doClick();
                return perform.isEnabled() ? null : perform;
            }));
            // The new graph is shown at once and the kept files' locations filter it a moment later: the view is read
            // once the analysis has ended and the view has applied all it was handed.
            waitFor(() -> onEdt(DependencyGraphViewTest::analyzeTool));
            waitFor(DependencyGraphViewTest::settled);
            Graph<DependencyVertex, DependencyEdge> shown = onEdt(() -> viewer.getGraphLayout().getGraph());
            assertTrue(shown.getVertices().stream().anyMatch(v -> v.getFile().equals(comb)), "the renamed file is shown");
            assertEquals(1, shown.getEdgeCount());
            DependencyEdge edge = shown.getEdges().iterator().next();
            assertEquals("hive_count.m", shown.getSource(edge).getFile().getName());
            assertEquals("comb_mass.m", shown.getDest(edge).getFile().getName());
            assertEquals(3, shown.getVertexCount(), "every project file is shown");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** The toolstrip's Analyze, shown and on (while an analysis runs, its place holds Cancel). */
    private static AbstractButton analyzeTool() {
        AbstractButton perform = shownButton("simulink_project_dependency_toolset:analyze_perform");
        return perform != null && "Analyze".equals(perform.getText()) ? perform : null;
    }

    /**
     * The project's threads and the graph view's worker have nothing left to run, and the event thread has shown
     * what they handed it.
     */
    private static Boolean settled() {
        return idle() && onEdt(() -> true) && idle() ? true : null;
    }

    private static boolean idle() {
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(t -> t.getKey().getName().startsWith("Project Thread") || t.getKey().getName().contains("Dependency Graph"))
                .allMatch(t -> Arrays.stream(t.getValue()).anyMatch(f -> "getTask".equals(f.getMethodName())));
    }

    private static AbstractButton shownButton(String name) {
        AbstractButton button = find(Frame.getFrames()[0], AbstractButton.class, name);
        return button != null && button.isShowing() && button.isEnabled() ? button : null;
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 150; i++) {
            T found = probe.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }

    private static <T extends Component> T find(Component c, Class<T> type, String name) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> find(c, type, name));
        if (type.isInstance(c) && name.equals(c.getName())) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) {
        FutureTask<T> task = new FutureTask<T>(read);
        try {
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
