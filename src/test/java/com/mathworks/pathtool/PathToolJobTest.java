package com.mathworks.pathtool;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Path tool (run under Xvfb): File > Set Path on the desktop asks the engine for pathtool, which
 * opens the Set Path window listing the engine's path; Add Folder adds the folder chosen in the
 * folder chooser in front of the path, and Remove takes the selected folder off again.
 * (In name order: Close of a path just opened comes before the tests that change it.)
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class PathToolJobTest {

    /** Close of the path as it was opened asks nothing and closes the window. */
    @Test
    void closeOfAnUnchangedPathAsksNothing(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", Files.createDirectory(dir.resolve("prefs")).toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        new Matlab().evalConsoleOutput("addpath('" + dir + "')");
        SwingUtilities.invokeAndWait(() -> menuItem(MLDesktop.getInstance().getMainFrame(), "Set Path...").doClick());
        waitFor(() -> PathBrowser.getInstanceFrame().isShowing());
        Frame frame = PathBrowser.getInstanceFrame();
        PathList list = onEdt(() -> find(frame, PathList.class));
        waitFor(() -> entries(list).startsWith("[" + dir));

        SwingUtilities.invokeLater(() -> button(frame, "Close").doClick());
        waitFor(() -> !onEdt(() -> frame.isShowing()));
    }

    @Test
    void setPathListsAddsAndRemovesFolders(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", Files.createDirectory(dir.resolve("prefs")).toString());
        File first = Files.createDirectory(dir.resolve("first")).toFile();
        File added = Files.createDirectory(dir.resolve("added")).toFile();
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        new Matlab().evalConsoleOutput("addpath('" + first.getPath() + "')");

        SwingUtilities.invokeAndWait(() -> menuItem(MLDesktop.getInstance().getMainFrame(), "Set Path...").doClick());
        waitFor(() -> PathBrowser.getInstanceFrame().isShowing());
        Frame frame = PathBrowser.getInstanceFrame();
        PathList list = onEdt(() -> find(frame, PathList.class));
        waitFor(() -> entries(list).equals("[" + first.getPath() + "]"));

        SwingUtilities.invokeLater(() -> button(frame, "Add Folder...").doClick());
        JFileChooser[] chooser = new JFileChooser[1];
        waitFor(() -> (chooser[0] = onEdt(() -> openChooser())) != null);
        SwingUtilities.invokeAndWait(() -> {
            chooser[0].setSelectedFile(added);
            chooser[0].approveSelection();
        });
        waitFor(() -> entries(list).equals("[" + added.getPath() + ", " + first.getPath() + "]"));

        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
        waitFor(() -> onEdt(() -> button(frame, "Remove")).isEnabled());
        SwingUtilities.invokeAndWait(() -> button(frame, "Remove").doClick());
        waitFor(() -> entries(list).equals("[" + added.getPath() + "]"));
    }

    /** Save writes the path (Save turns off once saved); a new session of the engine starts with it. */
    @Test
    void savedPathIsKeptInANewSession(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", Files.createDirectory(dir.resolve("prefs")).toString());
        File kept = Files.createDirectory(dir.resolve("kept")).toFile();
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        new Matlab().evalConsoleOutput("addpath('" + kept.getPath() + "')");
        SwingUtilities.invokeAndWait(() -> menuItem(MLDesktop.getInstance().getMainFrame(), "Set Path...").doClick());
        waitFor(() -> PathBrowser.getInstanceFrame().isShowing());
        Frame frame = PathBrowser.getInstanceFrame();
        PathList list = onEdt(() -> find(frame, PathList.class));
        waitFor(() -> entries(list).startsWith("[" + kept.getPath()));

        SwingUtilities.invokeAndWait(() -> button(frame, "Save").doClick());
        waitFor(() -> !onEdt(() -> button(frame, "Save")).isEnabled());
        new Matlab().evalConsoleOutput("matlabpath('')");
        assertTrue(!String.valueOf(Matlab.mtEval("matlabpath", 1)).contains(kept.getPath()));
        HostLauncher.startEngine();
        String path = String.valueOf(Matlab.mtEval("matlabpath", 1));
        new Matlab().evalConsoleOutput("matlabpath('')");
        assertTrue(path.startsWith(kept.getPath() + File.pathSeparator), path);
    }

    private static String entries(PathList list) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < list.getModel().getSize(); i++) {
            s.append(i > 0 ? ", " : "").append(list.getModel().getElementAt(i));
        }
        return s.append("]").toString();
    }

    private static JFileChooser openChooser() {
        for (Window w : Window.getWindows()) {
            JFileChooser c = w.isShowing() ? find(w, JFileChooser.class) : null;
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static JMenuItem menuItem(Frame frame, String text) {
        javax.swing.JMenuBar bar = ((javax.swing.JFrame) frame).getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (Component c : bar.getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
        }
        return null;
    }

    private static AbstractButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            AbstractButton b = c instanceof Container ? button((Container) c, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            T t = c instanceof Container ? find((Container) c, type) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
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
