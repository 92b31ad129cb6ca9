package com.mathworks.mde.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Check for Updates (run under Xvfb): Help > Check for Updates on the desktop opens the dialog over
 * the installed products; its Check for Updates asks the vendor's list of versions, which is not
 * reachable here, and the dialog says so.
 */
class UpdateCheckTest {

    @Test
    void checkReachesTheVendorListAndReportsItUnreachable(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        ResourceBundle res = ResourceBundle.getBundle("com.mathworks.mde.updates.resources.RES_UpdateCheck");

        SwingUtilities.invokeAndWait(() -> menuItem(MLDesktop.getInstance().getMainFrame(), "Check for Updates").doClick());
        AbstractButton[] check = new AbstractButton[1];
        waitFor(() -> (check[0] = button(window("check_for_updates_dialog"), res.getString("button.CheckForUpdates"))) != null);
        SwingUtilities.invokeLater(() -> check[0].doClick());

        JOptionPane[] message = new JOptionPane[1];
        waitFor(() -> (message[0] = optionPane()) != null);
        assertEquals(res.getString("result.NoNetwork"), message[0].getMessage());
    }

    private static Window window(String name) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && name.equals(w.getName())) {
                return w;
            }
        }
        return null;
    }

    private static JOptionPane optionPane() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
            }
        }
        return null;
    }

    private static AbstractButton button(Container parent, String text) {
        if (parent == null) {
            return null;
        }
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null) {
                    return b;
                }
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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
