package com.mathworks.toolbox.slproject.project.GUI;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.ReportingFunctionAction;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The custom task viewer: the tools gallery's custom task action opens the
 * viewer over the project window with the project's files to run a task on; with no task chosen, Run is off.
 */
class CustomTaskViewerTest {

    @Test
    void theViewerListsTheProjectsFilesAndRunWaitsForATask(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        SingletonProjectStore.enableUIResponse(true);
        File root = Files.createDirectory(dir.resolve("demo")).toFile().getCanonicalFile();
        File plant = Files.writeString(root.toPath().resolve("plant.m"), "p = 1;\n").toFile();
        File task = Files.writeString(root.toPath().resolve("countLines.m"), "function r = countLines(f)\nr = 1;\nend\n").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false).add(Arrays.asList(plant, task));

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            ProjectUI ui = waitFor(() -> SingletonProjectCanvasController.getInstance().getChild() instanceof ProjectUI
                    ? (ProjectUI) SingletonProjectCanvasController.getInstance().getChild() : null);
            SwingUtilities.invokeAndWait(() -> new ReportingFunctionAction(ui).actionPerformed(null));
            Component view = waitFor(() -> {
                Component c = find(Frame.getFrames()[0], Component.class, "CustomTaskManagementView", null);
                return c != null && c.isShowing() ? c : null;
            });
            JTable files = find(view, JTable.class, null, null);
            waitFor(() -> {
                List<String> cells = new ArrayList<>();
                SwingUtilities.invokeAndWait(() -> {
                    for (int r = 0; r < files.getRowCount(); r++) {
                        for (int c = 0; c < files.getColumnCount(); c++) {
                            cells.add(String.valueOf(files.getValueAt(r, c)));
                        }
                    }
                });
                return cells.containsAll(List.of("plant.m", "countLines.m")) ? cells : null;
            });
            AbstractButton run = find(view, AbstractButton.class, null, "Run");
            assertFalse(run.isEnabled(), "Run waits for a custom task");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 100; i++) {
            T found = probe.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }

    /** The first component of the type, with the name and the button text when they are given. */
    private static <T extends Component> T find(Component c, Class<T> type, String name, String text) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> find(c, type, name, text));
        if (type.isInstance(c) && (name == null || name.equals(c.getName()))
                && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, name, text);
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
