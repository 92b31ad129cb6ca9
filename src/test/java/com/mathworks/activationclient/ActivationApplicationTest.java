package com.mathworks.activationclient;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The activation client runs up to its sign-in check. The product root holds the
 * native library stand-in (built from stubs/src/main/c); the login service stand-in refuses.
 */
class ActivationApplicationTest {

    @Test
    void signInIsRefusedAndNoLicenceIsInstalled(@TempDir Path root) throws Exception {
        assumeTrue(buildNativeLibrary(root), "gcc builds the native library stand-in");
        Path log = root.resolve("activation.log");
        Thread client = new Thread(() -> ActivationApplication.main(
                new String[] {"-root", root.toString(), "-log", log.toString()}));
        client.setDaemon(true);
        client.start();

        click(CommercialActivationComponentName.AC_WELCOME_NEXT_BUTTON);
        JTextComponent email = (JTextComponent) await(CommercialActivationComponentName.AC_LOGIN_EMAIL_FIELD);
        JTextComponent password = (JTextComponent) await(CommercialActivationComponentName.AC_LOGIN_PASSWORD_FIELD);
        AbstractButton next = (AbstractButton) await(CommercialActivationComponentName.AC_LOGIN_NEXT_BUTTON);
        SwingUtilities.invokeAndWait(() -> password.setText("secret"));
        assertFalse(next.isEnabled(), "an empty e-mail address is refused by the page");
        SwingUtilities.invokeAndWait(() -> email.setText("user@example.com"));
        assertTrue(next.isEnabled());

        SwingUtilities.invokeLater(next::doClick);
        JDialog refusal = awaitDialog("The e-mail address or password is not correct.");
        SwingUtilities.invokeAndWait(refusal::dispose);

        assertTrue(email.isShowing(), "the sign-in page stays");
        assertFalse(Files.exists(root.resolve("licenses")), "no licence is installed");
        String logged = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        assertTrue(logged.contains("The e-mail address or password is not correct."), logged);

        click(CommercialActivationComponentName.AC_LOGIN_CANCEL_BUTTON, false);
        JDialog confirm = awaitDialog("Are you sure you want to cancel the activation?");
        SwingUtilities.invokeAndWait(() -> button(confirm, UIManager.getString("OptionPane.yesButtonText")).doClick());
        client.join(10000);
        assertFalse(client.isAlive(), "Cancel, Yes ends the client");
    }

    @Test
    void silentActivationWithAMissingLicenceFileInstallsNothing(@TempDir Path root) throws Exception {
        Path missing = root.resolve("missing.lic");
        Path ini = root.resolve("activate.ini");
        Files.write(ini, ("activateCommand=activateOffline\nlicenseFile=" + missing + "\n")
                .getBytes(StandardCharsets.UTF_8));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stdout = System.out;
        System.setOut(new java.io.PrintStream(out, true, "UTF-8"));
        try {
            ActivationApplication.main(new String[] {"-silent", "-root", root.toString(), "-propertiesFile", ini.toString()});
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString("UTF-8").contains("Activation failed."), out.toString("UTF-8"));
        String logged = new String(Files.readAllBytes(Path.of(System.getProperty("java.io.tmpdir"), "activation.log")),
                StandardCharsets.UTF_8);
        assertTrue(logged.contains(missing + " (No such file or directory)"), logged);
        assertFalse(Files.exists(root.resolve("licenses")), "no licence is installed");
    }

    /**
     * A text note or a CSV file holds no licence; it is refused and nothing is written.
     * So do notes whose lines begin with Server or Feature, and a SERVER line with no fields.
     */
    @Test
    void silentActivationWithAFileHoldingNoLicenceInstallsNothing(@TempDir Path root) throws Exception {
        for (String text : new String[] {"Meeting at ten.\nBring the notes.\n", "name,count\nbolts,12\n",
                "Server room moves to deck two on Friday.\n", "SERVER\n", "Feature requests: bigger sails\n"}) {
            Path file = Files.write(root.resolve("given.lic"), text.getBytes(StandardCharsets.UTF_8));
            Path ini = Files.write(root.resolve("activate.ini"), ("activateCommand=activateOffline\nlicenseFile=" + file + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            java.io.PrintStream stdout = System.out;
            System.setOut(new java.io.PrintStream(out, true, "UTF-8"));
            try {
                ActivationApplication.main(new String[] {"-silent", "-root", root.toString(), "-propertiesFile", ini.toString()});
            } finally {
                System.setOut(stdout);
            }
            assertTrue(out.toString("UTF-8").contains("Activation failed."), out.toString("UTF-8"));
            assertFalse(Files.exists(root.resolve("licenses")), "no licence is installed");
        }
    }

    /**
     * In the window, a licence file with no licence in it gets the licence file error; nothing is written.
     * A counted INCREMENT line (any case) with no SERVER line is reported as not installed; nothing is written.
     */
    @Test
    void aFileHoldingNoLicenceGetsTheLicenceFileErrorInTheWindow(@TempDir Path root) throws Exception {
        assumeTrue(buildNativeLibrary(root), "gcc builds the native library stand-in");
        Path file = Files.write(root.resolve("given.lic"), "Meeting at ten.\nBring the notes.\n".getBytes(StandardCharsets.UTF_8));
        java.util.ResourceBundle res = java.util.ResourceBundle.getBundle("com.mathworks.activationclient.resources.RES_activationclient");
        Thread client = new Thread(() -> ActivationApplication.main(new String[] {"-root", root.toString(),
                "-log", root.resolve("activation.log").toString()}));
        client.setDaemon(true);
        client.start();

        click(CommercialActivationComponentName.AC_WELCOME_OFFLINE_RB);
        click(CommercialActivationComponentName.AC_WELCOME_NEXT_BUTTON);
        click(CommercialActivationComponentName.AC_OPTIONS_RB1);
        JTextComponent field = (JTextComponent) await(CommercialActivationComponentName.AC_OPTIONS_LICENSE_FIELD);
        SwingUtilities.invokeAndWait(() -> field.setText(file.toString()));
        click(CommercialActivationComponentName.AC_OPTIONS_NEXT_BUTTON, false);
        JDialog error = awaitDialog(res.getString("error.license"));
        assertTrue(res.getString("error.license.title").equals(error.getTitle()), error.getTitle());
        SwingUtilities.invokeAndWait(error::dispose);
        assertFalse(Files.exists(root.resolve("licenses")), "no licence is installed");
        Path network = Files.write(root.resolve("network.lic"), "Stock\nincrement stock of rope by 4 coils\n".getBytes(StandardCharsets.UTF_8));
        SwingUtilities.invokeAndWait(() -> field.setText(network.toString()));
        click(CommercialActivationComponentName.AC_OPTIONS_NEXT_BUTTON, false);
        JDialog unprocessed = awaitDialog("This network license file is not yet processed for a license server; it is not installed.");
        assertTrue("Network License File".equals(unprocessed.getTitle()), unprocessed.getTitle());
        SwingUtilities.invokeAndWait(unprocessed::dispose);
        assertFalse(Files.exists(root.resolve("licenses")), "no licence is installed");
        click(CommercialActivationComponentName.AC_OPTIONS_CANCEL_BUTTON, false);
        JDialog confirm = awaitDialog(res.getString("cancel.text"));
        SwingUtilities.invokeAndWait(() -> button(confirm, UIManager.getString("OptionPane.yesButtonText")).doClick());
        client.join(10000);
    }

    /** With no display the client says that a display is needed, silent mode included. */
    @Test
    void withNoDisplayTheSilentRunSaysThatItNeedsADisplay(@TempDir Path root) throws Exception {
        Path ini = Files.write(root.resolve("activate.ini"), "activateCommand=activateOffline\n".getBytes(StandardCharsets.UTF_8));
        Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), ActivationApplication.class.getName(),
                "-silent", "-root", root.toString(), "-propertiesFile", ini.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String out = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(run.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
        assertTrue(out.contains("needs a display, with or without the -silent option"), out);
    }

    static boolean buildNativeLibrary(Path root) throws Exception {
        File bin = root.resolve("bin").resolve("glnxa64").toFile();
        bin.mkdirs();
        String javaHome = System.getProperty("java.home");
        try {
            Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + javaHome + "/include",
                    "-I" + javaHome + "/include/linux", "-o", new File(bin, "libinstutil.so").getPath(),
                    "stubs/src/main/c/instutil.c").inheritIO().start();
            return gcc.waitFor() == 0;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private static void click(CommercialActivationComponentName name) throws Exception {
        click(name, true);
    }

    private static void click(CommercialActivationComponentName name, boolean wait) throws Exception {
        AbstractButton button = (AbstractButton) await(name);
        for (int i = 0; i < 100 && !button.isEnabled(); i++) Thread.sleep(100);
        if (wait) {
            SwingUtilities.invokeAndWait(button::doClick);
        } else {
            SwingUtilities.invokeLater(button::doClick);
        }
    }

    private static Component await(CommercialActivationComponentName name) throws Exception {
        Component[] found = new Component[1];
        for (int i = 0; i < 150 && found[0] == null; i++) {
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

    private static JDialog awaitDialog(String text) throws Exception {
        JDialog[] found = new JDialog[1];
        for (int i = 0; i < 150 && found[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JOptionPane pane = (JOptionPane) find((JDialog) w, JOptionPane.class);
                        if (pane != null && String.valueOf(pane.getMessage()).contains(text)) found[0] = (JDialog) w;
                    }
                }
            });
        }
        assertNotNull(found[0], "no message: " + text);
        return found[0];
    }

    static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) return child;
            if (child instanceof Container) {
                Component f = find((Container) child, name);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static Component find(Container c, Class<?> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return child;
            if (child instanceof Container) {
                Component f = find((Container) child, type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
