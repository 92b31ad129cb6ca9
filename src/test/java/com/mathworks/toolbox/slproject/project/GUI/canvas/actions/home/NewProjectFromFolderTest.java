package com.mathworks.toolbox.slproject.project.GUI.canvas.actions.home;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.ExtractProjectCanvas;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import org.junit.jupiter.api.BeforeEach;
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
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The home tab's project commands: "From Folder" makes a project of a folder's files and walks
 * through the set-up cards (project path, then startup and shutdown); "Extract" from an archive
 * stays behind its licence check, which refuses.
 */
class NewProjectFromFolderTest {

    @TempDir(cleanup = CleanupMode.NEVER)
    Path dir;

    @BeforeEach
    void startHost() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
    }

    @Test
    void aFolderOfFilesBecomesAProjectAndTheSetUpCardsRun() throws Exception {
        File folder = Files.createDirectory(dir.resolve("mywork")).toFile().getCanonicalFile();
        File main = Files.writeString(folder.toPath().resolve("main.m"), "disp('hi')\n").toFile();
        Files.createDirectory(folder.toPath().resolve("lib"));
        File helper = Files.writeString(folder.toPath().resolve("lib/helper.m"), "function helper\nend\n").toFile();

        SwingUtilities.invokeLater(() -> new NewProjectFromFolder(null).actionPerformed(null));
        Dialog dialog = waitFor(() -> showingDialog("ProjectCreationDialog"));
        JTextField name = find(dialog, JTextField.class, "ProjectNameTextField");
        JTextField directory = find(dialog, JTextField.class, "DirectoryTextField");
        SwingUtilities.invokeAndWait(() -> {
            name.setText("MyWork");
            directory.setText(folder.getPath());
        });
        click("CreateProjectButton");

        click("CreateFromFilesWelcomePanelNextButton");
        click("CreateFromFiles_NextButton");
        click("CreateFromFiles_BackButton");
        click("CreateFromFiles_NextButton");
        AbstractButton finish = click("CreateFromFiles_FinishButton");
        waitFor(() -> finish.isShowing() ? null : finish);

        ProjectManager made = new ProjectManagerBase(folder);
        made.load();
        assertEquals("MyWork", made.getName());
        assertTrue(made.isFileInProject(main), "the folder's files are in the project");
        assertTrue(made.isFileInProject(helper), "and those of its sub-folders");
        made.dispose();
        SingletonProjectStore.getInstance().removeTopLevelProject(folder);
    }

    @Test
    void extractingAnArchiveIsRefusedByItsLicenceCheck() throws Exception {
        NewProjectFromArchive.launchInSwing();
        Dialog error = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing() && "Error".equals(((Dialog) window).getTitle())) {
                    return (Dialog) window;
                }
            }
            return null;
        });
        AtomicReference<ProjectCanvasChild> child = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            child.set(ProjectCanvasFactorySingleton.getInstance().create().getChild());
            error.dispose();
        });
        assertFalse(child.get() instanceof ExtractProjectCanvas, "the extraction canvas is not shown");
    }

    private static Dialog showingDialog(String name) {
        for (Window window : Window.getWindows()) {
            if (window instanceof Dialog && window.isShowing() && name.equals(window.getName())) {
                return (Dialog) window;
            }
        }
        return null;
    }

    private static AbstractButton click(String name) throws Exception {
        AbstractButton button = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                AbstractButton found = window.isShowing() ? find(window, AbstractButton.class, name) : null;
                if (found != null && found.isShowing() && found.isEnabled()) {
                    return found;
                }
            }
            return null;
        });
        SwingUtilities.invokeAndWait(button::doClick);
        return button;
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 200; i++) {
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
