package com.mathworks.toolbox.apps.desktop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.plugin.PluginManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Package App window (011), opened as the project framework opens a new apps project: the
 * target's client with its workflow panes; a main file brings in the helper it calls, and with an
 * output folder the Package button reaches the engine's packaging function.
 */
class AppsPackagerWindowTest {

    @Test
    void theNewAppsProjectOpensInThePackagerAndItsPackageButtonPackages(@TempDir Path dir) throws Exception {
        HostLauncher.startEngine();
        File main = Files.writeString(dir.resolve("myapp.m"), "function myapp\nhelper()\n").toFile();
        Files.writeString(dir.resolve("helper.m"), "function helper\ndisp('hi')\n");
        Files.createDirectories(dir.resolve("out"));

        Project project = ProjectGUI.getInstance().createAndOpen(dir.resolve("myapp.prj").toFile(),
                PluginManager.getTarget("target.mlapps"));
        project.getConfiguration().setParamAsString("param.output", dir.resolve("out").toString());
        project.getConfiguration().getFileSet("fileset.main").add(main);
        // The main file's folder is not on the path: the packager warns, and the user closes the warning.
        JDialog[] warning = new JDialog[1];
        waitFor(() -> (warning[0] = showingDialog()) != null);
        SwingUtilities.invokeLater(warning[0]::dispose);
        Component client = ProjectGUI.getInstance().getCurrentClient();
        MJButton[] button = new MJButton[1];
        waitFor(() -> onEdt(() -> (button[0] = find(client, "sally.package.button")) != null && button[0].isShowing()
                && find(client, "fileset.main") != null
                && ((JList<?>) find(client, "fileset.main")).getModel().getSize() == 1
                && find(client, "param.appname") instanceof JTextField
                && "myapp".equals(((JTextField) find(client, "param.appname")).getText())));

        // The app's details are labelled with texts, not with the keys of their settings.
        assertTrue(onEdt(() -> hasLabel(client, "App name") && !hasLabel(client, "param.appname")), "app name label");
        // The analysis lists the helper that the main file calls.
        waitFor(() -> onEdt(() -> ((JList<?>) find(client, "fileset.depfun")).getModel().getSize() == 1));
        Frame frame = (Frame) SwingUtilities.getWindowAncestor(client);
        Robot robot = new Robot();
        robot.waitForIdle();
        String shot = System.getProperty("apps.screenshot");
        if (shot != null) {
            ImageIO.write(robot.createScreenCapture(new Rectangle(frame.getLocationOnScreen(), frame.getSize())), "png",
                    new File(shot));
        }

        // The button is enabled once the main file's check and the dependency analysis are over.
        waitFor(button[0]::isEnabled);
        int before = NativeMatlab.evaluated().size();
        SwingUtilities.invokeAndWait(button[0]::doClick);
        waitFor(() -> NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size())
                .contains("appcreate.internal.packageapp"));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    private static JDialog showingDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private static boolean hasLabel(Component c, String text) {
        if (c instanceof JLabel && text.equals(((JLabel) c).getText())) {
            return true;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                if (hasLabel(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Component c, String name) {
        if (name.equals(c.getName())) {
            return (T) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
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
