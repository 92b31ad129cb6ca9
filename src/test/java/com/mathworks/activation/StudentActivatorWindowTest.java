package com.mathworks.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The student activator window walks from its welcome card over the network choice to the serial
 * number; the activation service on this machine refuses the lists and the account, the refusal
 * is shown and no licence file is written. Runs under a display (Xvfb).
 */
class StudentActivatorWindowTest {

    @Test
    void walksToTheActivationStepWhichIsRefused(@TempDir Path root) throws Exception {
        HttpServer server = StudentActivationServiceStandIn.start(0);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/svaws";
            Thread app = new Thread(() -> StudentActivator.main(new String[] {
                "-root", root.toString(), "-log", root.resolve("act.log").toString(), "-service", url }));
            app.setDaemon(true);
            app.start();

            waitForCard(InformationPanel.class);
            click("Next >");
            waitForCard(NetworkAccessPanel.class);
            click("Next >");
            assertTrue(dismissDialog().contains("REFUSED"));
            waitForCard(InformationPanel.class);
            assertTrue(StudentActivationServiceWrapper.hasNetworkAccess());
            click("Next >");
            waitForCard(SerialNumPanel.class);

            SwingUtilities.invokeAndWait(() -> {
                Container card = ActivatorCardPanel.getInstance().getCurrentPanel();
                for (JTextField field : find(card, JTextField.class)) {
                    if (field instanceof JFormattedTextField) {
                        field.setText("1234 - 5123 - 4512 - 3451 - 2345");
                    } else if (field.isEditable()) {
                        field.setText("student@school.example");
                    }
                }
            });
            click("Next >");
            String refusal = dismissDialog();
            assertTrue(refusal.contains("refused the request (error REFUSED)"), refusal);
            Thread.sleep(300);
            assertEquals(SerialNumPanel.class, ActivatorCardPanel.getInstance().getCurrentPanel().getClass());
            assertFalse(new File(root.toFile(), "etc/license.dat").exists());
            assertFalse(new File(root.toFile(), "etc/demo.lic").exists());
            assertTrue(Files.readString(root.resolve("act.log")).contains("Activation started."));
        } finally {
            server.stop(0);
            StudentActivator.frameDispose();
        }
    }

    private static void waitForCard(Class<?> card) throws Exception {
        for (int i = 0; i < 200; i++) {
            Component[] current = new Component[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    current[0] = ActivatorCardPanel.getInstance().getCurrentPanel();
                } catch (IndexOutOfBoundsException e) {
                    current[0] = null;
                }
            });
            if (current[0] != null && current[0].getClass() == card && current[0].isShowing()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("card " + card.getSimpleName() + " not shown");
    }

    private static void click(String text) {
        SwingUtilities.invokeLater(() -> {
            for (AbstractButton b : find(ActivatorCardPanel.getInstance().getCurrentPanel(), AbstractButton.class)) {
                if (text.equals(b.getText()) && b.isEnabled()) {
                    b.doClick();
                    return;
                }
            }
        });
    }

    /** Waits for the activator's message dialog, returns its text and presses its OK button. */
    private static String dismissDialog() throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    for (ActivatorLabel label : onEdt(() -> find((JDialog) w, ActivatorLabel.class))) {
                        for (AbstractButton b : onEdt(() -> find((JDialog) w, AbstractButton.class))) {
                            if ("OK".equals(b.getText())) {
                                String message = label.getText();
                                SwingUtilities.invokeLater(b::doClick);
                                return message;
                            }
                        }
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message dialog");
    }

    private static <T> java.util.List<T> find(Container root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
