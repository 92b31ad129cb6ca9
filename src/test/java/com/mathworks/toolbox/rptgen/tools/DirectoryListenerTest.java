package com.mathworks.toolbox.rptgen.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The folder watcher: once the engine's current folder is known (and at each change), the engine runs its expression. */
class DirectoryListenerTest {

    @Test
    void theEngineRunsTheExpressionWhenTheCurrentFolderIsKnown(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        DirectoryListener listener = new DirectoryListener("refreshReportList");
        boolean ran = false;
        for (int i = 0; i < 300 && !ran; i++) {
            Thread.sleep(100);
            List<String> evaluated;
            synchronized (NativeMatlab.evaluated()) {
                evaluated = new ArrayList<>(NativeMatlab.evaluated());
            }
            ran = evaluated.contains("refreshReportList");
        }
        listener.deactivate();
        assertTrue(ran);
    }
}
