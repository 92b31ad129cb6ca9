package com.mathworks.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.instutil.MachineInfo;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 17 job 2: the installer run with an input file reads its settings, goes from the welcome
 * page through the licence agreement to the File Installation Key page, where the key of the input
 * file is checked and refused; the run then ends, and its output file says why. Without the
 * agreement accepted, the run stops on the agreement page.
 */
class InstallerTest {

    private static final ResourceBundle RES = ResourceBundle.getBundle("com.mathworks.installer.resources.RES_Installer");

    @TempDir
    Path dir;

    @Test
    void inputFileKeyIsRefusedOnTheKeyPage() throws Exception {
        Path log = dir.resolve("install.log");
        Thread run = start("fik=12345-67890-12345-67890", "license=yes", "of=" + log);
        String[] page = new String[1];
        JDialog shown = awaitMessage(page);
        assertEquals(RES.getString("plperroralert.incorrect"), onEdt(() -> find(shown)).getMessage());
        assertEquals(RES.getString("fik.title"), page[0]);
        end(run, shown);
        String written = new String(Files.readAllBytes(log), Charset.defaultCharset());
        assertTrue(written.contains("12345-67890-12345-67890"), written);
        assertFalse(new File(dir.resolve("dest").toFile(), "licenses").exists());
    }

    @Test
    void agreementNotAcceptedStopsBeforeTheKey() throws Exception {
        Thread run = start("fik=12345-67890-12345-67890");
        String[] page = new String[1];
        JDialog shown = awaitMessage(page);
        assertEquals(RES.getString("license.notaccepted"), onEdt(() -> find(shown)).getMessage());
        assertEquals(RES.getString("license.title"), page[0]);
        end(run, shown);
    }

    private Thread start(String... settings) throws Exception {
        Installer.resetInstaller();
        File bin = dir.resolve("bin").resolve(MachineInfo.getArch()).toFile();
        assertTrue(bin.mkdirs());
        assertTrue(new File(bin, "mwinstall.dll").createNewFile());
        Path input = dir.resolve("input.txt");
        List<String> lines = new ArrayList<>(Arrays.asList(settings));
        lines.add("destdir=" + dir.resolve("dest"));
        Files.write(input, lines, Charset.defaultCharset());
        Thread run = new Thread(() -> {
            try {
                Installer.main(new String[] {"-if", input.toString(), "-tmpdir", dir.toString()});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        run.start();
        return run;
    }

    private static JDialog awaitMessage(String[] page) throws Exception {
        JDialog[] shown = new JDialog[1];
        for (int i = 0; i < 300 && shown[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) shown[0] = (JDialog) w;
                    if (w instanceof JFrame && w.isShowing()) page[0] = ((JFrame) w).getTitle();
                }
            });
        }
        assertNotNull(shown[0], "no message shown");
        return shown[0];
    }

    private static void end(Thread run, JDialog shown) throws Exception {
        SwingUtilities.invokeAndWait(shown::dispose);
        run.join(20000);
        assertFalse(run.isAlive(), "the refused run did not end");
    }

    private static JOptionPane find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) return (JOptionPane) child;
            if (child instanceof Container && find((Container) child) != null) return find((Container) child);
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
