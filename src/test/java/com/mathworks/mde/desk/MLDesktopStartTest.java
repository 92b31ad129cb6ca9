package com.mathworks.mde.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.cmdwin.CmdWin;
import com.mathworks.mwswing.desk.DTFrame;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start (run under Xvfb): the host starts its engine, then the desktop's main frame; it opens with
 * its menu bar, tool bar and the Command Window docked, and its status bar reads Ready once the
 * engine is idle.
 */
class MLDesktopStartTest {

    @Test
    void mainFrameOpensWithCommandWindowDockedAndTurnsReadyWhenTheEngineIsIdle(@TempDir Path prefs)
            throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        // The engine stays busy until the frame is up.
        CountDownLatch busy = new CountDownLatch(1);
        Matlab.whenMatlabReady(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, false, false);

        DTFrame[] frame = new DTFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = desktop.getMainFrame();
            assertTrue(frame[0] instanceof MLMainFrame && frame[0].isShowing());
            assertTrue(frame[0].getJMenuBar().getMenuCount() > 0);
            assertNotNull(find(frame[0].getContentPane(), JToolBar.class));
            assertTrue(desktop.isClientDocked(CmdWin.getInstance()));
            assertTrue(SwingUtilities.isDescendingFrom(CmdWin.getInstance(), frame[0]));
            assertEquals(MLDesktop.sMLRes.getString("status.WaitingForMATLAB"), frame[0].getStatusBar().getText());
        });

        busy.countDown();
        String ready = MLDesktop.sMLRes.getString("status.Ready");
        for (int i = 0; i < 100 && !ready.equals(frame[0].getStatusBar().getText()); i++) {
            Thread.sleep(100);
        }
        assertEquals(ready, frame[0].getStatusBar().getText());
    }

    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
