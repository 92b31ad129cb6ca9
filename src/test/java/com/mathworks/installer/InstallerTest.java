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
import com.mathworks.installer.resources.InstallerComponentName;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The installer run with an input file reads its settings, goes from the welcome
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

    /** The online sign-in page shows its texts, no raw key; the refusal reads as one. */
    @Test
    void signInPageShowsItsTextsAndTheRefusal() throws Exception {
        Files.write(dir.resolve("license.txt"), List.of("The agreement."), Charset.defaultCharset());
        Thread run = run("-srcdir", dir.toString());
        click(InstallerComponentName.WELCOME_NEXT_BUTTON);
        click(InstallerComponentName.LICENSE_AGREEMENT_YES_RADIOBUTTON);
        click(InstallerComponentName.LICENSE_AGREEMENT_NEXT_BUTTON);
        JTextComponent email = (JTextComponent) await(InstallerComponentName.LOGIN_EMAIL_TEXTFIELD);
        JTextComponent password = (JTextComponent) await(InstallerComponentName.LOGIN_PASSWORD_TEXTFIELD);
        List<String> texts = onEdt(() -> {
            List<String> all = new ArrayList<>();
            texts(SwingUtilities.getWindowAncestor(email), all);
            all.add(((JFrame) SwingUtilities.getWindowAncestor(email)).getTitle());
            return all;
        });
        assertTrue(texts.contains("E-mail address:") && texts.contains("Sign In"), texts.toString());
        for (String key : new String[] {"login.", "label.", "help.login"}) {
            assertTrue(texts.stream().noneMatch(t -> t.contains(key)), key + " in " + texts);
        }
        SwingUtilities.invokeAndWait(() -> { email.setText("user@example.com"); password.setText("secret"); });
        click(InstallerComponentName.LOGIN_NEXT_BUTTON);
        String[] page = new String[1];
        JDialog shown = awaitMessage(page);
        assertEquals("Error 1: The e-mail address or password is not correct.", onEdt(() -> find(shown)).getMessage());
        SwingUtilities.invokeAndWait(shown::dispose);
        click(InstallerComponentName.LOGIN_CANCEL_BUTTON);
        JDialog confirm = awaitMessage(page);
        SwingUtilities.invokeAndWait(() -> find(confirm).setValue(JOptionPane.YES_OPTION));
        run.join(20000);
        assertFalse(run.isAlive(), "Cancel, Yes ends the installer");
    }

    /** Uninstalling one of two products keeps the other's files and its line in the list. */
    @Test
    void uninstallRemovesOnlyTheCheckedProduct() throws Exception {
        Path dest = dir.resolve("dest");
        Path alpha = Files.write(Files.createDirectories(dest.resolve("a/sub")).resolve("a1.txt"), List.of("a"), Charset.defaultCharset());
        Path beta = Files.write(Files.createDirectories(dest.resolve("b")).resolve("b1.txt"), List.of("b"), Charset.defaultCharset());
        Path list = dest.resolve("uninstall/installed.txt");
        Files.createDirectories(list.getParent());
        Files.write(list, List.of("product;5;1.0;Alpha Toolbox;;R1;2024-01-01", "product;6;2.0;Beta Toolbox;;R1;2024-01-01",
                "file;5;" + alpha, "file;6;" + beta, "dir;" + alpha.getParent(), "dir;" + dest.resolve("a"), "dir;" + beta.getParent()),
                Charset.defaultCharset());
        Thread run = run("-srcdir", dir.toString(), "-uninstall", "-destdir", dest.toString());
        Component uninstall = await(InstallerComponentName.UNINSTALLER_UNINSTALL_BUTTON);
        SwingUtilities.invokeAndWait(() -> {
            UninstallerTable table = (UninstallerTable) find(SwingUtilities.getWindowAncestor(uninstall), UninstallerTable.class);
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("Beta Toolbox".equals(table.getProductNameAtRow(row))) table.setValueAt(false, row, 0);
            }
        });
        click(InstallerComponentName.UNINSTALLER_UNINSTALL_BUTTON);
        click(InstallerComponentName.UNINSTALL_STATUS_FINISH_BUTTON);
        run.join(20000);
        InstalledList.join();
        assertFalse(Files.exists(dest.resolve("a")), "Alpha's files and folders are removed");
        assertTrue(Files.exists(beta), "Beta's file stays");
        List<String> left = Files.readAllLines(list, Charset.defaultCharset());
        assertEquals(List.of("product;6;2.0;Beta Toolbox;;R1;2024-01-01", "file;6;" + beta), left.subList(0, 2));
    }

    private Thread run(String... args) throws Exception {
        Installer.resetInstaller();
        File bin = dir.resolve("bin").resolve(MachineInfo.getArch()).toFile();
        assertTrue(bin.mkdirs());
        assertTrue(new File(bin, "mwinstall.dll").createNewFile());
        Thread run = new Thread(() -> {
            try {
                Installer.main(args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        run.start();
        return run;
    }

    private static void click(InstallerComponentName name) throws Exception {
        AbstractButton button = (AbstractButton) await(name);
        for (int i = 0; i < 100 && !onEdt(button::isEnabled); i++) Thread.sleep(100);
        SwingUtilities.invokeLater(button::doClick);
    }

    private static Component await(InstallerComponentName name) throws Exception {
        Component[] found = new Component[1];
        for (int i = 0; i < 300 && found[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    Component c = w.isShowing() ? find(w, name.toString()) : null;
                    if (c != null && c.isShowing()) found[0] = c;
                }
            });
        }
        assertNotNull(found[0], name + " not shown");
        return found[0];
    }

    private static Component find(Container c, Object nameOrType) {
        for (Component child : c.getComponents()) {
            if (nameOrType.equals(child.getName()) || nameOrType instanceof Class && ((Class<?>) nameOrType).isInstance(child)) return child;
            if (child instanceof Container && find((Container) child, nameOrType) != null) return find((Container) child, nameOrType);
        }
        return null;
    }

    private static void texts(Container c, List<String> all) {
        for (Component child : c.getComponents()) {
            if (!child.isShowing()) continue;
            if (child instanceof JTextComponent) all.add(((JTextComponent) child).getText());
            if (child instanceof AbstractButton) all.add(((AbstractButton) child).getText());
            if (child instanceof JLabel) all.add(((JLabel) child).getText());
            if (child instanceof Container) texts((Container) child, all);
        }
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
