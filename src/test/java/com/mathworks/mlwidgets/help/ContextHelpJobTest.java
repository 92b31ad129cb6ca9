package com.mathworks.mlwidgets.help;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Context help (run under Xvfb): the first "What's This?" on a component whose help provider names
 * a topic of the sample doc's map file opens the help browser on that topic's page (not on the
 * product's first page).
 */
class ContextHelpJobTest {

    @Test
    void whatsThisShowsTheComponentsTopic(@TempDir Path prefs) throws Exception {
        // an installation with the sample product, whose Contents have a first entry
        Path root = prefs.resolve("root");
        copy(Paths.get("target/classes/host-root"), root);
        copy(Paths.get("examples/helpdoc"), root);
        System.setProperty("host.root", root.toString());
        System.setProperty("prefdir", prefs.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        String map = root.resolve("toolbox/demo/help/mapfiles/demo.map").toString();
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
        // the new browser fills its Contents on the event thread, and queues there what it shows first
        JTree[] contents = new JTree[1];
        for (int i = 0; i < 100 && (contents[0] == null || contents[0].getRowCount() == 0); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> contents[0] = find("Help Contents Tree"));
        }
        SwingUtilities.invokeAndWait(() -> { });
        String page = MLHelpServices.getCurrentLocation();
        assertTrue(page.endsWith("toolbox/demo/help/ref_smooth.html#window"), page);
    }

    private static JTree find(String name) {
        for (Window w : Window.getWindows()) {
            JTree tree = find(w, name);
            if (tree != null) {
                return tree;
            }
        }
        return null;
    }

    private static JTree find(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JTree && name.equals(c.getName())) {
                return (JTree) c;
            }
            JTree found = c instanceof Container ? find((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }
}
