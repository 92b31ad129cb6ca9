package com.mathworks.toolbox.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The older deployment project manager's Settings window (under Xvfb): what the user changes there and confirms with
 * OK is what the project keeps. */
class DeploymentProjectSettingsTest {

    private static Properties openSettings(Project prj) throws Exception {
        EventQueue.invokeAndWait(() -> {
            ProjectMgr.showMgr(prj, true);
            ProjectMgr.getInstance(true).m_btnProperties.doClick();
        });
        return Properties.m_sInstance;
    }

    @AfterEach
    void closeWindows() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    void typedIncludeFoldersAreKept(@TempDir Path dir) throws Exception {
        ProjectDefinitions.getInstance();
        Project prj = new Project("inc.prj", dir.toString(), Target.getTarget("main"));
        Properties settings = openSettings(prj);
        EventQueue.invokeAndWait(() -> {
            settings.m_cProps.m_txtInclDir.setText("inc;" + dir);
            settings.m_btnOK.doClick();
        });
        assertEquals(List.of("inc", dir.toString()), prj.getFlags().get_CInclDirs());
    }

    @Test
    void untickedLogFileIsDropped(@TempDir Path dir) throws Exception {
        ProjectDefinitions.getInstance();
        Project prj = new Project("log.prj", dir.toString(), Target.getTarget("main"));
        prj.getFlags().get_MCRRuntimeOptions().setLogFile(dir.resolve("run.log").toString());
        Properties settings = openSettings(prj);
        EventQueue.invokeAndWait(() -> {
            settings.m_genProps.m_chkLogFile.doClick();
            settings.m_btnOK.doClick();
        });
        assertEquals("", prj.getFlags().get_MCRRuntimeOptions().getLogFile());
    }
}
