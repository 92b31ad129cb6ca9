package com.mathworks.toolbox.coder.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The new-project command as the host calls it: the project is made by the app
 * behind its licence check, which refuses (the stand-in always does), so no project file is written.
 */
class NewProjectLicenceTest {

    @Test
    void refusedLicenceWritesNoProject(@TempDir Path dir) throws Exception {
        File project = dir.resolve("foo.prj").toFile();
        NewProject.invoke(project.getPath());
        JDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull(dialog, "no refusal shown");
        JDialog shown = dialog;
        SwingUtilities.invokeAndWait(shown::dispose);
        assertFalse(project.exists(), "a project was written without a licence");
    }
}
