package com.mathworks.toolbox.matlab.testframework.ui.testbrowser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test browser (079, run under Xvfb): the engine's loadPanel call, in the started desktop, docks the
 * panel under its title with the program's lightweight browser showing the given page.
 */
class TestBrowserUtilsTest {

    /** The page's view, the Chromium stand-in's HTML pane, inside the panel. */
    private static JEditorPane find(Component c) {
        if (c instanceof JEditorPane) {
            return (JEditorPane) c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            JEditorPane pane = find(child);
            if (pane != null) {
                return pane;
            }
        }
        return null;
    }

    @Test
    void loadPanelDocksThePanelShowingThePage(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, false, false);
        Path page = Files.writeString(dir.resolve("tests.html"), "<html><body><h1>My test results</h1></body></html>");
        String url = page.toUri().toString();

        TestBrowserUtils.loadPanel(url, "Test Browser");
        for (int i = 0; i < 100 && !(desktop.getClient("Test Browser") instanceof TestBrowserPanel); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(desktop.getClient("Test Browser") instanceof TestBrowserPanel);
        assertTrue(desktop.isClientDocked("Test Browser"));
        assertTrue(NativeMatlab.evaluated().toString().contains("testBrowser;"), NativeMatlab.evaluated().toString());

        JEditorPane view = onEdt(() -> find(desktop.getClient("Test Browser")));
        for (int i = 0; i < 100 && (view == null || !view.getText().contains("My test results")); i++) {
            Thread.sleep(50);
            view = onEdt(() -> find(desktop.getClient("Test Browser")));
        }
        assertTrue(view != null && view.getText().contains("My test results"));
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
