package com.mathworks.mde.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.webbrowser.WebBrowser;
import com.mathworks.mlservices.MLEditorServices;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop's tools that the engine's functions open (run under Xvfb): Help > Terms of Use
 * calls web on the installation's license.txt, which the desktop's web browser shows; the New
 * M-File button calls edit, which opens an untitled editor document.
 */
class DesktopToolsJobTest {

    @TempDir
    static Path sDir;

    @BeforeAll
    static void startTheDesktop() throws Exception {
        // the stand-in installation, with a license.txt
        Path root = sDir.resolve("root");
        Path from = Paths.get("target/classes/host-root");
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Files.copy(p, root.resolve(from.relativize(p).toString()));
            }
        }
        Files.writeString(root.resolve("license.txt"), "Terms of use of the installation.");
        System.setProperty("host.root", root.toString());
        System.setProperty("prefdir", sDir.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
    }

    @Test
    void termsOfUseShowsTheLicenseInTheWebBrowser() throws Exception {
        AbstractButton item = menuItem("TermsOfUseMenuItem");
        assertNotNull(item, "no Terms of Use in the menus");
        SwingUtilities.invokeAndWait(item::doClick);
        String[] location = new String[1];
        for (int i = 0; i < 100 && (location[0] == null || !location[0].endsWith("license.txt")); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> location[0] = WebBrowser.getActiveBrowser() == null ? null
                : WebBrowser.getActiveBrowser().getCurrentLocation());
        }
        assertEquals(sDir.resolve("root/license.txt").toString(), location[0]);
    }

    @Test
    void newMFileOpensAnUntitledDocument() throws Exception {
        AbstractButton[] button = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> button[0] = find(((JFrame) MLDesktop.getInstance().getMainFrame()).getContentPane(), "MfileButton"));
        assertNotNull(button[0], "no New M-File button");
        SwingUtilities.invokeAndWait(button[0]::doClick);
        String[][] open = {new String[0]};
        for (int i = 0; i < 100 && open[0].length == 0; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> open[0] = MLEditorServices.builtinGetOpenDocumentNames());
        }
        assertEquals(1, open[0].length, Arrays.toString(open[0]));
        assertTrue(open[0][0].endsWith("Untitled"), open[0][0]);
    }

    private static AbstractButton menuItem(String name) throws Exception {
        AbstractButton[] item = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = ((JFrame) MLDesktop.getInstance().getMainFrame()).getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                    if (menu.getItem(j) != null && name.equals(menu.getItem(j).getName())) {
                        item[0] = menu.getItem(j);
                    }
                }
            }
        });
        return item[0];
    }

    private static AbstractButton find(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && name.equals(c.getName())) {
                return (AbstractButton) c;
            }
            AbstractButton found = c instanceof Container ? find((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
