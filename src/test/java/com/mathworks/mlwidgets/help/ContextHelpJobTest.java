package com.mathworks.mlwidgets.help;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import java.awt.Component;
import java.io.File;
import java.nio.file.Path;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Context help (run under Xvfb): "What's This?" on a component whose help provider names a topic
 * of the sample doc's map file shows that topic's page in the help browser.
 */
class ContextHelpJobTest {

    @Test
    void whatsThisShowsTheComponentsTopic(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        String map = new File("examples/helpdoc/toolbox/demo/help/mapfiles/demo.map").getAbsolutePath();
        JButton button = new JButton("Window");
        button.putClientProperty("Context Help Provider", new ContextHelpProvider() {
            public boolean hasHelp(Component target, int x, int y) {
                return true;
            }

            public String getTopicMap(Component target, int x, int y) {
                return map;
            }

            public String getTopicKey(Component target, int x, int y) {
                return "smooth_window";
            }
        });

        SwingUtilities.invokeAndWait(() -> new ShowContextHelpAction(button, 1, 1).actionPerformed(null));
        String page = null;
        for (int i = 0; i < 100 && (page == null || !page.endsWith("#window")); i++) {
            Thread.sleep(100);
            page = MLHelpServices.getCurrentLocation();
        }
        assertTrue(page.endsWith("toolbox/demo/help/ref_smooth.html#window"), page);
    }
}
