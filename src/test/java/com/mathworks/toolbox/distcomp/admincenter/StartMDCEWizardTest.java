package com.mathworks.toolbox.distcomp.admincenter;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.jupiter.api.Test;

import com.mathworks.toolbox.distcomp.admincenter.services.model.StartMDCEWizardModel;
import com.mathworks.toolbox.distcomp.admincenter.services.view.wizard.LocationPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: Start mdce Service on a host of the Admin Center opens the start wizard; its login page takes an
 * ssh password, and Start runs the mdce command on the host over ssh (a server on the loopback
 * address at the ssh port) up to the mdce script under the engine root folder proposed, which is not there: the
 * summary shows the failure and the script's path.
 */
class StartMDCEWizardTest {

    @Test
    void startWizardRunsTheMdceStartOnTheHost() throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(22);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setCommandFactory((channel, line) -> new ProcessShellFactory(line, "/bin/sh", "-c", line).createShell(channel));
        server.start();
        try {
            // The engine root folder the wizard proposes for the hosts: this client's (the start's -Dmatlabroot).
            System.setProperty("matlabroot", "/nonexistent/matlab");
            AdminCenter.main(new String[0]);
            Frame frame = (Frame) await(w -> w instanceof Frame && "Admin Center".equals(((Frame) w).getTitle()));
            for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing()) SwingUtilities.invokeAndWait(w::dispose);
            click(find(frame, AbstractButton.class, b -> "Add or Find".equals(b.getText())));
            Dialog add = (Dialog) await(w -> w instanceof Dialog && "Add or Find Hosts".equals(((Dialog) w).getTitle()));
            JTextArea hosts = find(add, JTextArea.class, t -> true);
            SwingUtilities.invokeAndWait(() -> hosts.setText("localhost"));
            click(find(add, AbstractButton.class, b -> "OK".equals(b.getText())));
            JTable hostTable = find(frame, JTable.class, t -> true);
            for (int i = 0; i < 600 && hostTable.getRowCount() != 1; i++) Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> hostTable.setRowSelectionInterval(0, 0));

            AbstractButton start = find(frame, AbstractButton.class, b -> "Start mdce Service".equals(b.getText()));
            for (int i = 0; i < 300 && !start.isEnabled(); i++) Thread.sleep(100);
            click(start);
            Dialog wizard = (Dialog) await(w -> "StartMDCEWizardDialog".equals(w.getName()));
            click(button(wizard, "NEXT"));
            JPasswordField password = null;
            for (int i = 0; i < 100 && password == null; i++) {
                Thread.sleep(100);
                password = find(wizard, JPasswordField.class, p -> "PasswordCredentialUI.Password".equals(p.getName()) && p.isShowing());
            }
            assertNotNull(password);
            JPasswordField typed = password;
            SwingUtilities.invokeAndWait(() -> typed.setText("secret"));
            click(button(wizard, "NEXT"));
            click(button(wizard, "NEXT"));
            click(button(wizard, "start"));

            String shown = "";
            for (int i = 0; i < 600 && !shown.contains("failed to start"); i++) {
                Thread.sleep(100);
                StringBuilder texts = new StringBuilder();
                SwingUtilities.invokeAndWait(() -> collect(wizard, texts));
                shown = texts.toString();
            }
            assertTrue(shown.contains("failed to start on 1 of 1"), shown);
            assertTrue(shown.contains("/nonexistent/matlab/") && shown.contains("/toolbox/distcomp/bin/mdce"), shown);
        } finally {
            server.stop(true);
        }
    }

    @Test
    void locationPageShowsTheModelsOwnDefinitionFile() throws Exception {
        System.setProperty("matlabroot", "/nonexistent/matlab");
        StartMDCEWizardModel model = new StartMDCEWizardModel(java.util.Arrays.asList("localhost"), 27350);
        model.setUseDefaultMdceDefFile(false);
        model.setUserDefinedMdceDefFile("/opt/mdce_def.sh");
        boolean[] shown = new boolean[2];
        SwingUtilities.invokeAndWait(() -> {
            LocationPage page = new LocationPage(model);
            shown[0] = find(page, AbstractButton.class, b -> "StartMDCEWizard.LocationPage.AlternateLocationRadioButton".equals(b.getName())).isSelected();
            shown[1] = find(page, JTextField.class, t -> "StartMDCEWizard.LocationPage.AlternateLocationTextField".equals(t.getName())).isEnabled();
        });
        assertTrue(shown[0], "alternate file not selected");
        assertTrue(shown[1], "alternate file field disabled");
    }

    private static AbstractButton button(Container c, String name) throws Exception {
        AbstractButton b = find(c, AbstractButton.class, x -> name.equals(x.getName()));
        for (int i = 0; i < 100 && !(b.isShowing() && b.isEnabled()); i++) Thread.sleep(100);
        return b;
    }

    private static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    private static Window await(Predicate<Window> p) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) if (w.isShowing() && p.test(w)) return w;
            Thread.sleep(100);
        }
        throw new AssertionError("no such window");
    }

    private static <T> T find(Component c, Class<T> type, Predicate<T> p) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> find(c, type, p));
        if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) {
            T found = find(child, type, p);
            if (found != null) return found;
        }
        return null;
    }

    private static void collect(Component c, StringBuilder texts) {
        if (c instanceof JLabel && c.isShowing()) texts.append(((JLabel) c).getText()).append('\n');
        if (c instanceof JTextArea && c.isShowing()) texts.append(((JTextArea) c).getText()).append('\n');
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) collect(child, texts);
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
