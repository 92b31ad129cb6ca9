package com.mathworks.toolbox.slproject.project.GUI;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.CheckProject;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.types.RelativeProjectReferenceFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The project window: the references view lists the project's reference and, with
 * it selected, the toolstrip's References tab, whose snapshot taken and compared after a file is added to the
 * reference shows that file; the project check shows its results with the missing file's check failed.
 */
class ProjectResultViewsTest {

    @Test
    void theReferencesViewAndTheCheckResultsShow(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File lib = Files.createDirectory(dir.resolve("lib")).toFile().getCanonicalFile();
        new ProjectCreator().setProjectDirectory(lib).setProjectName("Library").create(false).dispose();
        File root = Files.createDirectory(dir.resolve("demo")).toFile().getCanonicalFile();
        File gone = Files.writeString(root.toPath().resolve("gone.m"), "g = 1;").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false);
        created.add(Collections.singleton(gone));
        created.getProjectReferenceManager().addReferences(
                Collections.singleton(new RelativeProjectReferenceFactory().createFor(lib, root)));
        created.dispose();
        Files.delete(gone.toPath());

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            JTree views = waitFor(() -> find(Frame.getFrames()[0], JTree.class, "ProjectTaskTree"));
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < views.getRowCount(); r++) {
                    if (views.getPathForRow(r).getLastPathComponent().toString().contains("ReferenceView")) {
                        views.setSelectionRow(r);
                    }
                }
            });
            waitFor(() -> texts(Frame.getFrames()[0]).containsAll(List.of("Reference List:Library", "projectInfo.name:Library")) ? views : null);
            // The reference's details name its snapshot row and its description row each by what they show.
            assertTrue(texts(Frame.getFrames()[0]).stream().anyMatch(t -> t.endsWith(":Snapshot:")), texts(Frame.getFrames()[0]).toString());
            // A selected reference brings the toolstrip's References tab, with no error.
            JTree references = find(Frame.getFrames()[0], JTree.class, "Reference List");
            SwingUtilities.invokeAndWait(() -> references.setSelectionRow(0));
            waitFor(() -> find(Frame.getFrames()[0], Component.class, "SimulinkProjectReferencesTab"));
            for (Window window : Window.getWindows()) {
                assertFalse(window instanceof Dialog && window.isShowing(), "no error is shown");
            }
            ProjectUI ui = waitFor(() -> SingletonProjectCanvasController.getInstance().getChild() instanceof ProjectUI
                    ? (ProjectUI) SingletonProjectCanvasController.getInstance().getChild() : null);
            // A snapshot of the reference, compared after a file is added to it, shows that file.
            clickWhenEnabled("Take Snapshot");
            ProjectReferenceManager referenceManager = ui.getProjectControlSet().getProjectManager().getProjectReferenceManager();
            waitFor(() -> referenceManager.hasSnapshotFor(referenceManager.getReferences().iterator().next()) ? ui : null);
            Files.writeString(lib.toPath().resolve("extra.m"), "x = 1;");
            // Compare is enabled once the References tab is made again with the stored snapshot.
            clickWhenEnabled("Compare");
            waitFor(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof Dialog && window.isShowing() && texts(window).stream().anyMatch(t -> t.endsWith(":extra.m"))) {
                        return window;
                    }
                }
                return null;
            });

            SwingUtilities.invokeAndWait(() -> new CheckProject(ui).actionPerformed(null));
            // Each check is a row of the results; a failed one offers its details.
            waitFor(() -> hasDetails(Frame.getFrames()[0], "All project files exist") ? ui : null);
            assertTrue(texts(Frame.getFrames()[0]).contains("WindowHeaderLabel:<html><b>Project checks</b></html>"), "the checks' title");
            assertFalse(hasDetails(Frame.getFrames()[0], "Missing directories"), "the folders check passes");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    private static boolean hasDetails(Component c, String check) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> hasDetails(c, check));
        if (c instanceof Container && c.getName() != null && c.getName().startsWith("JobRunnerItem")
                && texts(c).contains("JobRunnerDescription:" + check)) {
            Component details = find(c, Component.class, "JobRunnerActionButton");
            return details != null && details.isShowing();
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                if (hasDetails(child, check)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void clickWhenEnabled(String text) throws Exception {
        waitFor(() -> {
            boolean[] clicked = new boolean[1];
            SwingUtilities.invokeAndWait(() -> clicked[0] = click(Frame.getFrames()[0], text));
            return clicked[0] ? text : null;
        });
    }

    private static boolean click(Component c, String text) {
        if (c instanceof AbstractButton && c.isShowing() && c.isEnabled() && text.equals(((AbstractButton) c).getText())) {
            ((AbstractButton) c).doClick();
            return true;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                if (click(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> texts(Component c) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> texts(c));
        List<String> all = new ArrayList<>();
        if (c.isShowing() && c instanceof JLabel) {
            all.add(c.getName() + ":" + ((JLabel) c).getText());
        }
        if (c.isShowing() && c instanceof JTextComponent) {
            all.add(c.getName() + ":" + ((JTextComponent) c).getText());
        }
        if (c.isShowing() && c instanceof JTree) {
            JTree t = (JTree) c;
            for (int r = 0; r < t.getRowCount(); r++) all.add(c.getName() + ":" + t.getPathForRow(r).getLastPathComponent());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                all.addAll(texts(child));
            }
        }
        return all;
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
