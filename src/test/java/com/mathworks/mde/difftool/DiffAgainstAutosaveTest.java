package com.mathworks.mde.difftool;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.DiffAgainstAutosave;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project file view's Compare Against Autosave (run under Xvfb): offered once the file has an
 * autosave copy, it opens the file comparison report of the copy and the file.
 */
class DiffAgainstAutosaveTest {

    @Test
    void aFileIsComparedWithItsAutosaveCopy(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        File file = Files.writeString(dir.resolve("f.m"), "a = 1;\nb = 2;\n").toFile();
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        DiffAgainstAutosave item = new DiffAgainstAutosave(null,
                new ProjectCreator().setProjectDirectory(dir.toFile()).setProjectName("Demo").create(false), null);
        ActionInput input = new TableActionInput(null, List.of(RealFileSystem.getInstance().getEntry(new FileLocation(file))));
        assertFalse(item.createEnabledCondition().accept(input), "no autosave copy yet");

        File autosave = AutoSaveUtils.translateToAutoSaveFile(file.getName(), dir.toString());
        Files.writeString(autosave.toPath(), "a = 1;\nb = 3;\n");
        assertTrue(item.createEnabledCondition().accept(input));
        item.getStatusRunnable(null, null).run(input);
        String[] html = new String[1];
        FileDiffReportTest.waitFor(() -> {
            html[0] = FileDiffReportTest.report();
            return html[0] != null && html[0].contains("differ");
        });
        // The autosave copy on the left, the file on the right.
        assertTrue(html[0].contains(autosave.getPath() + " vs.") && html[0].contains("<pre>b = 3;</pre>"), html[0]);
    }
}
