package com.mathworks.toolbox.slproject.project.GUI.creation;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The project window: the creation dialog refuses an empty name with an error
 * and stays open; with a name it makes the project in the folder and closes.
 */
class ProjectCreationDialogTest {

    @Test
    void anEmptyNameIsRefusedAndANamedProjectIsCreated(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File folder = Files.createDirectory(dir.resolve("fresh")).toFile().getCanonicalFile();
        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SwingUtilities.invokeAndWait(() -> ProjectCreationDialog.showAsync(null,
                ProjectCanvasFactorySingleton.getInstance().provideFor("creation-test"), folder));
        try {
            Dialog dialog = waitFor(() -> showing("ProjectCreationDialog"));
            JTextField name = find(dialog, JTextField.class, "ProjectNameTextField");
            assertEquals("fresh", name.getText(), "the folder's name is proposed");

            SwingUtilities.invokeAndWait(() -> name.setText(""));
            click(dialog, "CreateProjectButton");
            Dialog error = waitFor(() -> otherDialog(dialog));
            assertEquals("Error", error.getTitle());
            assertTrue(dialog.isShowing(), "the creation dialog stays open");
            assertFalse(new File(folder, "resources").exists(), "no project is made");
            SwingUtilities.invokeAndWait(error::dispose);

            waitFor(() -> find(dialog, AbstractButton.class, "CreateProjectButton").isEnabled() ? dialog : null);
            SwingUtilities.invokeAndWait(() -> name.setText("Demo"));
            click(dialog, "CreateProjectButton");
            waitFor(() -> dialog.isShowing() ? null : dialog);
        } finally {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog) {
                    SwingUtilities.invokeAndWait(window::dispose);
                }
            }
        }
        ProjectManager made = new ProjectManagerBase(folder);
        made.load();
        assertEquals("Demo", made.getName());
        made.dispose();
        SingletonProjectStore.getInstance().removeTopLevelProject(folder);
    }

    private static Dialog showing(String name) {
        for (Window window : Window.getWindows()) {
            if (window instanceof Dialog && window.isShowing() && name.equals(window.getName())) {
                return (Dialog) window;
            }
        }
        return null;
    }

    private static Dialog otherDialog(Dialog creation) {
        for (Window window : Window.getWindows()) {
            if (window instanceof Dialog && window.isShowing() && window != creation) {
                return (Dialog) window;
            }
        }
        return null;
    }

    private static void click(Container root, String name) throws Exception {
        AbstractButton button = find(root, AbstractButton.class, name);
        assertNotNull(button, name);
        SwingUtilities.invokeAndWait(button::doClick);
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 100; i++) {
            T found = probe.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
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
