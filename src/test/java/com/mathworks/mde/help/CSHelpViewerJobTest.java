package com.mathworks.mde.help;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLCSHelpViewer;
import com.mathworks.mlwidgets.help.HelpPanel;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Context-sensitive help viewer (run under Xvfb): the viewer the registrar hands the host shows a
 * topic of the sample doc's map file in its help dialog over the desktop.
 */
class CSHelpViewerJobTest {

    @Test
    void viewerShowsTheTopicsPageInItsDialog(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        String map = new File("examples/helpdoc/toolbox/demo/help/mapfiles/demo.map").getAbsolutePath();
        MLCSHelpViewer viewer = new CSHelpViewerRegistrar().getCSHelpViewer();

        SwingUtilities.invokeAndWait(() -> viewer.displayTopic(MLDesktop.getInstance().getMainFrame(), map, "smooth_window"));
        String page = null;
        for (int i = 0; i < 100 && (page == null || !page.endsWith("#window")); i++) {
            Thread.sleep(100);
            page = location();
        }
        assertTrue(page != null && page.endsWith("toolbox/demo/help/ref_smooth.html#window"), page);
    }

    @Test
    void viewerOpensOverAComponentOfAPlainWindow(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        String map = new File("examples/helpdoc/toolbox/demo/help/mapfiles/demo.map").getAbsolutePath();
        MLCSHelpViewer viewer = new CSHelpViewerRegistrar().getCSHelpViewer();

        SwingUtilities.invokeAndWait(() -> {
            JWindow window = new JWindow();
            JLabel label = new JLabel("topic");
            window.getContentPane().add(label);
            viewer.displayTopic(label, map, "smooth_window");
        });
        String page = null;
        for (int i = 0; i < 100 && (page == null || !page.endsWith("#window")); i++) {
            Thread.sleep(100);
            page = location();
        }
        assertTrue(page != null && page.endsWith("toolbox/demo/help/ref_smooth.html#window"), page);
    }

    private static String location() throws Exception {
        String[] page = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                HelpPanel panel = w instanceof JDialog && w.isShowing() ? find(w) : null;
                if (panel != null) {
                    page[0] = panel.getCurrentLocation();
                }
            }
        });
        return page[0];
    }

    private static HelpPanel find(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof HelpPanel) {
                return (HelpPanel) c;
            }
            HelpPanel p = c instanceof Container ? find((Container) c) : null;
            if (p != null) {
                return p;
            }
        }
        return null;
    }
}
