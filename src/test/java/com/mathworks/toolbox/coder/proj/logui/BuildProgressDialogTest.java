package com.mathworks.toolbox.coder.proj.logui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.nio.file.Path;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.impl.ProjectPrefs;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.services.Prefs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The build progress dialog (under Xvfb), as it opens. */
class BuildProgressDialogTest {

    /** Opened with details showing, the dialog takes the details size the user saved. */
    @Test
    void aDialogOpenedWithDetailsTakesTheSavedSize(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        Dimension[] size = new Dimension[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                ProjectPrefs.SHOW_PROGRESS_DETAILS.set(true);
                ProjectPrefs.PROGRESS_WIDTH.set(640);
                ProjectPrefs.PROGRESS_HEIGHT.set(480);
                BuildProgressDialog dialog = new BuildProgressDialog(new JPanel(),
                    new DeploymentProcess(new Configuration(), SubProcessType.USER_REQUESTED_BUILD));
                size[0] = dialog.getSize();
                dialog.dispose();
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> {
                Prefs.remove(ProjectPrefs.SHOW_PROGRESS_DETAILS.getKey());
                Prefs.remove(ProjectPrefs.PROGRESS_WIDTH.getKey());
                Prefs.remove(ProjectPrefs.PROGRESS_HEIGHT.getKey());
            });
        }
        assertEquals(new Dimension(640, 480), size[0]);
    }
}
