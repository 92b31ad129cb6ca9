package com.mathworks.toolbox.slproject.extensions.batchjob;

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
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Reporting > Manage > Add > Create a new task makes the task file under a valid name and lists
 * it among the custom tasks; a name that is no valid name is refused with the project's message, and nothing is
 * written.
 */
class CustomTaskCreationTest {

    @Test
    void aValidNameMakesTheTaskAnInvalidOneIsRefused(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        SingletonProjectStore.enableUIResponse(true);
        File root = Files.createDirectory(dir.resolve("birds")).toFile().getCanonicalFile();
        File report = Files.writeString(root.toPath().resolve("heron_report.m"), "disp(3);\n").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Birds").create(false).add(Arrays.asList(report));

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            ProjectUI ui = waitFor(() -> SingletonProjectCanvasController.getInstance().getChild() instanceof ProjectUI
                    ? (ProjectUI) SingletonProjectCanvasController.getInstance().getChild() : null);
            SwingUtilities.invokeAndWait(() -> new ReportingFunctionAction(ui).actionPerformed(null));
            AbstractButton manage = waitFor(() -> find(AbstractButton.class, null, "Manage"));
            SwingUtilities.invokeAndWait(manage::doClick);
            JTree tasks = waitFor(() -> find(JTree.class, "CustomTaskManagingTreeView", null));

            createTask("tally_beats");
            File task = new File(root, "tally_beats.m");
            waitFor(() -> task.isFile() ? task : null);
            assertTrue(Files.readString(task.toPath()).contains("function result = tally_beats("), "made from the template");
            waitFor(() -> onEdt(() -> {
                for (int row = 0; row < tasks.getRowCount(); row++) {
                    if (String.valueOf(tasks.getPathForRow(row).getLastPathComponent()).contains("tally_beats.m")) {
                        return true;
                    }
                }
                return null;
            }));

            createTask("2tally");
            waitFor(() -> find(Component.class, null, "The file name 2tally is not valid."));
            assertFalse(new File(root, "2tally.m").exists(), "nothing written");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** Add > Create a new task, and the name in the save dialog that it opens. */
    private static void createTask(String name) throws Exception {
        AbstractButton add = waitFor(() -> find(AbstractButton.class, "interface.add", null));
        SwingUtilities.invokeAndWait(add::doClick);
        JMenuItem create = waitFor(() -> find(JMenuItem.class, null, "Create a new task"));
        SwingUtilities.invokeAndWait(create::doClick);
        JFileChooser chooser = waitFor(() -> find(JFileChooser.class, null, null));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), name));
            chooser.approveSelection();
        });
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

    /** The first showing component of the type, with the name and holding the text when they are given. */
    private static <T extends Component> T find(Class<T> type, String name, String text) {
        return onEdt(() -> {
            for (Window window : Window.getWindows()) {
                T found = find(window, type, name, text);
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
    }

    private static <T extends Component> T find(Component c, Class<T> type, String name, String text) {
        if (type.isInstance(c) && c.isShowing() && (name == null || name.equals(c.getName())) && (text == null || String.valueOf(textOf(c)).contains(text))) {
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

    private static String textOf(Component c) {
        return c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JLabel ? ((JLabel) c).getText()
                : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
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
