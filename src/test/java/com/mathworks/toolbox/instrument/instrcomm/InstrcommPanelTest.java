package com.mathworks.toolbox.instrument.instrcomm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.instrument.Bluetooth;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The communication tool as the host opens it: picking an object in its browser logs it and
 * Connect asks the engine to open it; Close closes the tool.
 */
class InstrcommPanelTest {

    private static <T> T find(Container container, Class<T> type, String name) {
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
}
