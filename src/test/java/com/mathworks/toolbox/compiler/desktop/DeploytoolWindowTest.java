package com.mathworks.toolbox.compiler.desktop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.deployment.desktop.toolstrip.AbstractFilesetToolstripSection;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.plugin.PluginManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The deploy tool's window (020), opened as the project framework opens a new standalone project: the target's
 * client with its deployment tab and authoring panel; a main file given in the tab's Main File section names the
 * application, Settings shows the project's output folders and OK keeps a changed one, and the tab's Package button
 * runs the installation's compiler on it; its packaging window then tells that packaging finished, and closes.
 */
class DeploytoolWindowTest {

    @Test
    void theNewStandaloneProjectOpensInTheDeployToolAndItsPackageButtonRunsTheCompiler(@TempDir Path dir)
            throws Exception {
        System.setProperty("host.root", Files.createDirectories(dir.resolve("host")).toString());
        Path mcc = Files.createDirectories(dir.resolve("host/bin")).resolve("mcc");
        Files.copy(Paths.get("stubs/bin/mcc"), mcc);
        mcc.toFile().setExecutable(true);
        HostLauncher.startEngine();
        File main = Files.writeString(dir.resolve("magicsquare.m"), "function magicsquare(n)\ndisp(magic(n))\n").toFile();

        Project project = ProjectGUI.getInstance().createAndOpen(dir.resolve("magicsquare.prj").toFile(),
                PluginManager.getTarget("target.ezdeploy.standalone"));
        DeploytoolToolstripClient client = (DeploytoolToolstripClient) ProjectGUI.getInstance().getCurrentClient();
        waitFor(() -> onEdt(() -> find(client, "ts.package.button") != null && find(client, "authoring") != null));
        // The user adds the main file in the Main File section, as its add button does.
        SwingUtilities.invokeAndWait(() -> ((AbstractFilesetToolstripSection) client.getProjectTab().getModel()
                .get("deploytool_mainfile")).getFileSet().addUserInput(Set.of(main)));
        Configuration config = project.getConfiguration();
        // Settings shows the new project's output folders; OK keeps a changed one and closes the dialog.
        SwingUtilities.invokeLater(((AbstractButton) onEdt(() -> find(client, "ts.settings.button")))::doClick);
        Window settings = awaitValue(() -> onEdt(() -> visibleWindow("ezdeploy.settings.frame")));
        JTextField testing = onEdt(() -> find(settings, "param.intermediate"));
        waitFor(() -> onEdt(() -> dir.resolve("for_testing").toString().equals(testing.getText())));
        SwingUtilities.invokeAndWait(() -> testing.setText(dir.resolve("tested").toString()));
        SwingUtilities.invokeLater(((AbstractButton) onEdt(() -> find(settings, "settings.ok.button")))::doClick);
        waitFor(() -> onEdt(() -> !settings.isVisible()
                && dir.resolve("tested").toFile().equals(config.getParamAsFile("param.intermediate"))));
        AbstractButton packageButton = onEdt(() -> find(client, "ts.package.button"));
        waitFor(() -> "magicsquare".equals(config.getParamAsString("param.appname")) && packageButton.isEnabled()
                && packageButton.isShowing());
        // The Main File section's list lies within its section's row.
        Component section = client.getProjectTab().getModel().get("deploytool_mainfile").getComponent();
        Component pane = onEdt(() -> find(client, "ts.exports.list").getParent().getParent());
        waitFor(() -> pane.getHeight() > 0 && new Rectangle(section.getSize())
                .contains(SwingUtilities.convertRectangle(pane.getParent(), pane.getBounds(), section)));
        Window frame = SwingUtilities.getWindowAncestor(client);
        String shot = System.getProperty("deploytool.screenshot");
        if (shot != null) {
            new Robot().waitForIdle();
            ImageIO.write(new Robot().createScreenCapture(new Rectangle(frame.getLocationOnScreen(), frame.getSize())),
                    "png", new File(shot));
        }

        SwingUtilities.invokeLater(packageButton::doClick);
        File log = dir.resolve("logs/PackagingLog.html").toFile();
        waitFor(() -> read(log).contains("mcc stand-in: -o magicsquare -W main:magicsquare")
                && read(log).contains("-d " + dir.resolve("tested")) && read(log).contains(main.getAbsolutePath()));
        // Once the compiler has ended, the packaging window tells the run's end with its output folder, and closes.
        Window packaging = awaitValue(() -> onEdt(() -> visibleWindow(PackageDialog.class)));
        waitFor(() -> onEdt(() -> find(packaging, "Packaging finished. Output folder: " + dir.resolve("installers"))
                != null));
        SwingUtilities.invokeLater(((AbstractButton) onEdt(() -> find(packaging, "Close")))::doClick);
        waitFor(() -> onEdt(() -> !packaging.isVisible()));
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    private static String read(File file) {
        try {
            return file.isFile() ? Files.readString(file.toPath()) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** The component of the name, or a label or button of the text. */
    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Component c, String name) {
        if (name.equals(c.getName()) || c instanceof JLabel && name.equals(((JLabel) c).getText())
                || c instanceof AbstractButton && name.equals(((AbstractButton) c).getText())) {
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
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    private static <T> T awaitValue(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        for (T found = value.call(); ; found = value.call()) {
            if (found != null) {
                return found;
            }
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    private static Window visibleWindow(Class<?> type) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isVisible()) {
                return window;
            }
        }
        return null;
    }

    private static Window visibleWindow(String name) {
        for (Window window : Window.getWindows()) {
            if (name.equals(window.getName()) && window.isVisible()) {
                return window;
            }
        }
        return null;
    }

    /** A new project packaged with no visit to Settings builds into its testing folder's default, and is saved. */
    @Test
    void packageOfANewProjectPassesItsDefaultTestingFolderToTheCompiler(@TempDir Path dir) throws Exception {
        System.setProperty("host.root", Files.createDirectories(dir.resolve("host")).toString());
        Path mcc = Files.createDirectories(dir.resolve("host/bin")).resolve("mcc");
        Files.copy(Paths.get("stubs/bin/mcc"), mcc);
        mcc.toFile().setExecutable(true);
        HostLauncher.startEngine();
        File main = Files.writeString(dir.resolve("magicsquare.m"), "function magicsquare(n)\ndisp(magic(n))\n").toFile();
        Project project = ProjectGUI.getInstance().createAndOpen(dir.resolve("magicsquare.prj").toFile(),
                PluginManager.getTarget("target.ezdeploy.standalone"));
        DeploytoolToolstripClient client = (DeploytoolToolstripClient) ProjectGUI.getInstance().getCurrentClient();
        waitFor(() -> onEdt(() -> find(client, "ts.package.button") != null && find(client, "authoring") != null));
        SwingUtilities.invokeAndWait(() -> ((AbstractFilesetToolstripSection) client.getProjectTab().getModel()
                .get("deploytool_mainfile")).getFileSet().addUserInput(Set.of(main)));
        AbstractButton packageButton = onEdt(() -> find(client, "ts.package.button"));
        waitFor(() -> "magicsquare".equals(project.getConfiguration().getParamAsString("param.appname"))
                && packageButton.isEnabled() && packageButton.isShowing());
        SwingUtilities.invokeLater(packageButton::doClick);
        File log = dir.resolve("logs/PackagingLog.html").toFile();
        waitFor(() -> read(log).contains("mcc stand-in: -o magicsquare -W main:magicsquare -T link:exe -d "
                + dir.resolve("for_testing") + " -v " + main.getAbsolutePath()));
        // Package saved the project's changes first: its file holds the main file.
        assertTrue(read(dir.resolve("magicsquare.prj").toFile()).contains("<file>" + main.getPath() + "</file>"));
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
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
