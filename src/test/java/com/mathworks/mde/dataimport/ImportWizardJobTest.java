package com.mathworks.mde.dataimport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.widgets.wizard.WizardFrame;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import wizard (run under Xvfb): the desktop's Import Data on a comma-separated file opens the
 * wizard; it previews the file, finds its separator and header line, lists the numbers as a
 * variable, and Finish, with one vector per column chosen, assigns the columns by their names.
 */
class ImportWizardJobTest {

    @Test
    void importsADelimitedTextFilesColumnsIntoTheWorkspace(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        HostLauncher.startEngine();
        NativeWorkspace.clear();
        Path csv = dir.resolve("readings.csv");
        Files.writeString(csv, "time,temp\n1,20.5\n2,21\n3,22.5\n");

        WorkspaceCommands.importData(csv.toFile());
        WizardFrame wizard = waitFor(() -> find(WizardFrame.class));
        waitFor(() -> {
            for (JTextArea a : all(wizard, JTextArea.class)) {
                if (a.isShowing() && a.getText().startsWith("time,temp\n1,20.5\n")) {
                    return a;
                }
            }
            return null;
        });

        click(wizard, "Next >");
        DataInterpretationPanel separators = waitFor(() -> find(wizard, DataInterpretationPanel.class));
        assertEquals(",", call(() -> separators.getDelimiter()));
        click(wizard, "Next >");
        VariableSourceSelectionPanel variables = waitFor(() -> find(wizard, VariableSourceSelectionPanel.class));
        AbstractButton columns = waitFor(() -> {
            for (AbstractButton b : all(variables, AbstractButton.class)) {
                if (b.getText().startsWith("Create vectors from each column") && b.isEnabled()) {
                    return b;
                }
            }
            return null;
        });
        SwingUtilities.invokeAndWait(columns::doClick);
        click(wizard, "Finish");

        Object[] names = waitFor(() -> NativeWorkspace.names().length == 2 ? NativeWorkspace.names() : null);
        assertArrayEquals(new String[] {"time", "temp"}, names);
    }

    private static <T> T call(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    private static <T> T waitFor(Callable<T> c) throws Exception {
        for (int i = 0; i < 100; i++) {
            T t = call(c);
            if (t != null) {
                return t;
            }
            Thread.sleep(100);
        }
        T t = call(c);
        assertNotNull(t);
        return t;
    }

    private static void click(Container parent, String text) throws Exception {
        AbstractButton button = waitFor(() -> {
            for (AbstractButton b : all(parent, AbstractButton.class)) {
                if (text.equals(b.getText()) && b.isEnabled() && b.isShowing()) {
                    return b;
                }
            }
            return null;
        });
        SwingUtilities.invokeAndWait(button::doClick);
    }

    private static <T> T find(Class<T> type) {
        for (Frame f : Frame.getFrames()) {
            if (type.isInstance(f) && f.isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static <T> T find(Container parent, Class<T> type) {
        for (T c : all(parent, type)) {
            if (c instanceof Component && ((Component) c).isShowing()) {
                return c;
            }
        }
        return null;
    }

    private static <T> java.util.List<T> all(Container parent, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }
}
