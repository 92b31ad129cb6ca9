package com.mathworks.mlwidgets.workspace;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import java.nio.file.Path;
import java.util.List;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workspace list's Load Data File action asks the engine to import a chosen file, not the
 * clipboard.
 */
class WorkspaceListTest {

    @Test
    void loadDataFileImportsAFileNotTheClipboard(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        int before = NativeMatlab.evaluated().size();
        SwingUtilities.invokeAndWait(() ->
                new WorkspaceList(new MatlabWorkspaceModel()).getAction(IWorkspaceActionProvider.IMPORT_FILE).actionPerformed(null));
        List<String> sent = List.of();
        for (int i = 0; i < 100 && sent.stream().noneMatch(line -> line.startsWith("uiimport")); i++) {
            Thread.sleep(100);
            sent = NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size());
        }
        assertTrue(sent.contains("uiimport('-file');"), sent.toString());
    }
}
