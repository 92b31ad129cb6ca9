package com.mathworks.toolbox.coder.proj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderRegistry;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointSuffixValidationRule;
import com.mathworks.toolbox.coder.plugin.Utilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A coder project file is read, its settings changed by the coder and written back; a file that is no project, and
 * an invalid fixed-point file suffix setting, are refused; opened in the app (where its settings dialog is), the
 * project stops at the refused licence checkouts with the coder's no-licence message. */
class CoderProjectFileTest {

    @TempDir
    Path dir;

    @Test
    void projectIsReadChangedAndWrittenBack() throws Exception {
        File file = dir.resolve("mag.prj").toFile();
        Files.write(file.toPath(), ("<deployment-project plugin=\"plugin.coder\"><configuration name=\"mag\" target=\"target.unifiedcoder\">"
                + "<param.TargetLang>option.TargetLang.C</param.TargetLang>"
                + "<param.HardwareType.Target>ARM Cortex</param.HardwareType.Target>"
                + "<fileset.entrypoints><file>mag.m</file></fileset.entrypoints>"
                + "</configuration></deployment-project>").getBytes(StandardCharsets.UTF_8));

        Project project = CoderRegistry.getInstance().loadAndRegisterProject(file);
        Configuration configuration = project.getConfiguration();
        assertEquals("target.unifiedcoder", configuration.getTargetKey());
        assertEquals("mag", configuration.getName());
        assertTrue(!Utilities.isCPlusPlus(configuration));

        Utilities.setCPlusPlus(configuration, true);
        Utilities.setSilPilBuildFlag(configuration, true);

        Configuration saved = ProjectManager.load(file, false, false).getConfiguration();
        assertTrue(Utilities.isCPlusPlus(saved));
        assertEquals("option.VerificationMode.PIL", saved.getParamAsString("param.VerificationMode"));
        assertEquals("mag.m", saved.getParamReader("fileset.entrypoints").readText("file"));

        File notAProject = dir.resolve("notes.prj").toFile();
        Files.write(notAProject.toPath(), "<notes/>".getBytes(StandardCharsets.UTF_8));
        assertThrows(InvalidFormatException.class, () -> CoderRegistry.getInstance().loadAndRegisterProject(notAProject));
    }

    @Test
    void projectOpenedInTheAppStopsAtTheRefusedLicence() throws Exception {
        File file = dir.resolve("mag.prj").toFile();
        Files.write(file.toPath(), ("<deployment-project plugin=\"plugin.coder\"><configuration name=\"mag\" target=\"target.unifiedcoder\">"
                + "<param.TargetLang>option.TargetLang.C</param.TargetLang></configuration></deployment-project>")
                .getBytes(StandardCharsets.UTF_8));

        CoderApp.open(file);
        JDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull(dialog, "no dialog");
        JDialog shown = dialog;
        String text = onEdt(() -> texts(shown));
        SwingUtilities.invokeAndWait(shown::dispose);
        assertTrue(text.contains("No licensed code generation product is available."), text);
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof Frame && w.isShowing(), "a project window opened");
        }
    }

    private static String texts(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof JLabel && ((JLabel) c).getText() != null) {
            sb.append(((JLabel) c).getText()).append('\n');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                sb.append(texts(child));
            }
        }
        return sb.toString();
    }

    @Test
    void invalidFixedPointSuffixIsRefused() {
        FixedPointSuffixValidationRule rule = new FixedPointSuffixValidationRule();
        assertNull(rule.getErrorMessage("_fixpt"));
        assertNotNull(rule.getErrorMessage("fx-1"));
        assertNotNull(rule.getErrorMessage(""));
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
