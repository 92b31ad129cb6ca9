package com.mathworks.mde.editor.breakpoints;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Breakpoints in the editor (run under Xvfb): a file opened in the editor shows the breakpoints
 * the engine already has in it, as its breakpoint status lists them.
 */
class BreakpointDisplayStatusTest {

    @Test
    void aBreakpointTheEngineHasBeforeTheFileOpensIsShown(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("foo.m"), "x = 1;\ny = 2;\n");
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        String dbstop = "dbstop ('" + file + "', '2')";
        new Matlab().evalConsoleOutput(dbstop);
        waitFor(() -> NativeMatlab.evaluated().contains(dbstop));

        MLEditorServices.openDocument(file.toString());
        waitFor(() -> onEdt(() -> {
            for (Object f : EditorBreakpoints.getInstance().getFiles()) {
                if (((File) f).getName().equals("foo.m")) {
                    return EditorBreakpoints.getInstance().getNumBreakpoints((File) f) == 1;
                }
            }
            return false;
        }));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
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
