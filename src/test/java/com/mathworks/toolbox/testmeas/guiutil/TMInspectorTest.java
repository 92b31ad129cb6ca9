package com.mathworks.toolbox.testmeas.guiutil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The engine's inspect of a test and measurement object: the inspector dialog shows it under its title. */
class TMInspectorTest {

    @Test
    void inspectingAnObjectShowsItUnderTheGivenTitle() throws Exception {
        JButton bean = new JButton("Run");
        SwingUtilities.invokeAndWait(() -> TMInspector.getInstance().inspectObject(bean, "tcpip-127.0.0.1"));
        assertTrue(TMInspector.getInstance().isShowing());
        boolean titled = false;
        for (Window w : Window.getWindows()) {
            titled |= w.isShowing() && onEdt(() -> hasLabel(w, "tcpip-127.0.0.1"));
        }
        assertTrue(titled, "the given title replaces the bean's name");
        SwingUtilities.invokeAndWait(TMInspector::close);
    }

    private static boolean hasLabel(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText()))
                return true;
            if (child instanceof Container && hasLabel((Container) child, text))
                return true;
        }
        return false;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
