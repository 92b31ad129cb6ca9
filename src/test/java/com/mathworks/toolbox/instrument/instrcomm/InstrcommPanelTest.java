package com.mathworks.toolbox.instrument.instrcomm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.instrument.Bluetooth;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The communication tool as the host opens it: picking an object in its browser logs it and
 * Connect asks the engine to open it; Close closes the tool.
 */
class InstrcommPanelTest {

    private static <T> T find(Container container, Class<T> type, String name) {
        if (!EventQueue.isDispatchThread()) return onEdt(() -> find(container, type, name));
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && name.equals(c.getName()))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static JFileChooser awaitChooser() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing())
                    for (Component c : ((Container) w).getComponents())
                        if (c instanceof Container) {
                            JFileChooser chooser = findChooser((Container) c);
                            if (chooser != null)
                                return chooser;
                        }
        throw new AssertionError("no file chooser shown");
    }

    private static JFileChooser findChooser(Container container) {
        if (!EventQueue.isDispatchThread()) return onEdt(() -> findChooser(container));
        if (container instanceof JFileChooser)
            return (JFileChooser) container;
        for (Component c : container.getComponents())
            if (c instanceof Container && findChooser((Container) c) != null)
                return findChooser((Container) c);
        return null;
    }

    private static <T> T await(Class<T> type, String name) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && find(w, type, name) != null)
                    return find(w, type, name);
        throw new AssertionError(name + " not shown");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean()
            && System.currentTimeMillis() < end; Thread.sleep(100)) { }
        assertTrue(condition.getAsBoolean());
    }

    private static long helperCalls() {
        List<String> evaluated = NativeMatlab.evaluated();
        synchronized (evaluated) {
            return evaluated.stream().filter(line -> line.contains("privateInstrcommHelper")).count();
        }
    }

    @Test
    void pickedObjectIsLoggedAndConnectAsksTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        Bluetooth first = new Bluetooth("Emulator", 1);
        new Bluetooth("Emulator", 2);
        EventQueue.invokeLater(() -> new InstrcommPanel().addToFrame());

        JList<?> browser = await(JList.class, "Instrument Object List");
        JTable log = await(JTable.class, "History Table");
        JLabel label = await(JLabel.class, "Object Label");
        EventQueue.invokeLater(() -> browser.setSelectedValue(first, true));
        waitFor(() -> label.getText().equals("Using: " + first.getName()) && log.getRowCount() == 2
            && first.getName().equals(log.getValueAt(1, 1)));

        long before = helperCalls();
        AbstractButton connect = await(AbstractButton.class, "Communicate Open Button");
        EventQueue.invokeLater(connect::doClick);
        waitFor(() -> helperCalls() > before);

        AbstractButton close = await(AbstractButton.class, "Close Button");
        EventQueue.invokeLater(close::doClick);
        waitFor(() -> InstrcommPanel.getInstrcommPanelFrame() == null);
    }

    @Test
    void savedSessionLogHoldsTheCodeThatFindsTheObject(@TempDir Path folder) throws Exception {
        NativeMatlab.startEngine(false);
        Bluetooth used = new Bluetooth("Emulator", 3);
        EventQueue.invokeLater(() -> new InstrcommPanel().addToFrame());
        await(JTable.class, "History Table");

        EventQueue.invokeLater(() -> InstrcommPanel.getInstrcommPanelFrame().getJMenuBar().getMenu(0)
            .getItem(2).doClick());
        JFileChooser chooser = awaitChooser();
        File file = folder.resolve("session.m").toFile();
        EventQueue.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitFor(() -> file.exists());
        waitFor(() -> {
            try {
                return Files.readString(file.toPath()).contains(
                    "obj = instrfind('Name', '" + used.getName() + "');");
            } catch (Exception e) {
                return false;
            }
        });

        AbstractButton close = await(AbstractButton.class, "Close Button");
        EventQueue.invokeLater(close::doClick);
        waitFor(() -> InstrcommPanel.getInstrcommPanelFrame() == null);
    }

    @Test
    void buttonsWithoutTheLabelAreDisabledWithNoObjects() {
        CommunicationLabel panel = onEdt(() -> new CommunicationLabel(null, 0, null, false));
        assertFalse(find(panel, AbstractButton.class, "Communicate Open Button").isEnabled());
        panel.dispose();
    }

    private static <T> T onEdt(Callable<T> read) {
        FutureTask<T> task = new FutureTask<T>(read);
        try {
            EventQueue.invokeAndWait(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
