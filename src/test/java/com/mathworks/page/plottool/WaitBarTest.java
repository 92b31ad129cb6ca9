package com.mathworks.page.plottool;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Frame;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import host.Graphics;
import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plot tools' wait bar (under Xvfb): the host opens it over a figure from its own thread, and the
 * plot tools close it as soon as they open, even before the queued wait bar was built.
 */
class WaitBarTest {

    @Test
    void waitBarClosedRightAfterItsOpenIsNotLeftShowing(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        Object figure = Graphics.bean(Graphics.figure("Name", "Wait"));
        WaitBar.open(new double[] { 100, 200, 400, 300 }, figure);
        WaitBar.close();
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames())
                assertFalse(f instanceof WaitBar && f.isShowing(), "the wait bar stays open");
        });
    }
}
