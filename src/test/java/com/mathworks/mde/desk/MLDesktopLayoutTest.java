package com.mathworks.mde.desk;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.cmdwin.CmdWin;
import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Layouts (run under Xvfb): a factory layout chosen from the Desktop menu docks the Command History
 * beside the Command Window; the layout is saved in the preference folder when the desktop closes
 * (as the engine's exit closes it) and comes back at the next start, in a new JVM.
 */
class MLDesktopLayoutTest {

    private static final String HISTORY = "Command History";

    /** The next start: prints whether the Command History is docked and showing. */
    public static void main(String[] args) throws Exception {
        HostLauncher.startEngine();
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, true, false);
        SwingUtilities.invokeAndWait(() -> System.out.print(
            "history docked=" + desktop.isClientDocked(HISTORY) + " showing=" + isShown(desktop)));
        System.exit(0);
    }

    @Test
    void factoryLayoutFromTheMenuIsSavedOnExitAndRestoredAtTheNextStart(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, true, false);

        Rectangle[] before = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(isShown(desktop));
            before[0] = CmdWin.getInstance().getBounds();
            JMenu layouts = (JMenu) find(desktop.getMainFrame().getJMenuBar(), "LayouytMenu");
            layouts.setSelected(true);
            JMenuItem item = (JMenuItem) find(layouts, "RestoreLayout"
                + MLDesktop.sMLRes.getString("menuitem.HistoryAndCommand") + "MenuItem");
            item.doClick();
            layouts.setSelected(false);
        });
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(desktop.isClientDocked(HISTORY) && isShown(desktop));
            Rectangle after = CmdWin.getInstance().getBounds();
            assertTrue(after.width < before[0].width, after + " " + before[0]);
        });

        desktop.close();
        assertTrue(prefs.toFile().list((dir, name) -> name.endsWith("Desktop.xml")).length == 1);

        ProcessBuilder next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dprefdir=" + prefs, "-cp", System.getProperty("java.class.path"), MLDesktopLayoutTest.class.getName());
        File out = File.createTempFile("next-start", ".txt");
        out.deleteOnExit();
        Process p = next.redirectError(ProcessBuilder.Redirect.INHERIT).redirectOutput(out).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
        assertTrue(Files.readString(out.toPath()).contains("history docked=true showing=true"));
    }

    private static boolean isShown(MLDesktop desktop) {
        Component history = desktop.getClient(HISTORY);
        return history != null && SwingUtilities.isDescendingFrom(history, desktop.getMainFrame())
            && history.isShowing();
    }

    /** The menu element of the given name, searched through the menus. */
    private static Component find(MenuElement menu, String name) {
        for (MenuElement e : (menu instanceof JMenu ? ((JMenu) menu).getPopupMenu() : menu).getSubElements()) {
            if (name.equals(e.getComponent().getName())) {
                return e.getComponent();
            }
            Component found = find(e, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
