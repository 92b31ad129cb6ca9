package com.mathworks.toolbox.slproject.project.GUI;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Job 1 of the project window (issue 27): a project added to the store, as the desktop's open
 * action does, comes up in the project window on the desktop, titled with the project's name.
 */
class ProjectWindowTest {

    // The project's background writers may still add files after the test ends, so the folder is left behind.
    @Test
    void aProjectAddedToTheStoreIsShownInTheWindow(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("demo")).toFile().getCanonicalFile();
        File notes = Files.writeString(root.toPath().resolve("notes.txt"), "hello").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false);
        created.add(Collections.singleton(notes));
        created.dispose();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            AtomicReference<ProjectCanvasChild> child = new AtomicReference<>();
            for (int i = 0; i < 100 && !(child.get() instanceof ProjectUI && child.get().getComponent().isShowing()); i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> child.set(SingletonProjectCanvasController.getInstance().getChild()));
            }
            assertTrue(child.get() instanceof ProjectUI, "the window shows the project, not " + child.get());
            assertTrue(child.get().getComponent().isShowing(), "the project window is on the screen");
            assertEquals("Demo", child.get().getTitle());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }
}
