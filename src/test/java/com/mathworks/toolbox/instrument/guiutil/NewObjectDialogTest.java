package com.mathworks.toolbox.instrument.guiutil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device object dialog offers the drivers that the engine handed over, once the engine is
 * ready, under their file names.
 */
class NewObjectDialogTest {

    private static Component find(Container container, String name) {
        for (Component c : container.getComponents()) {
            if (name.equals(c.getName()))
                return c;
            if (c instanceof Container) {
                Component found = find((Container) c, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    void deviceDialogListsTheEnginesDrivers(@TempDir Path folder) throws Exception {
        NativeMatlab.startEngine(false);
        Path driver = folder.resolve("scope.mdd");
        Files.writeString(driver, "<InstrumentDriver><DriverType>0</DriverType></InstrumentDriver>");
        NewObjectDialog.initHardwareForLayout(new Object[0], new Object[0], new Object[0], new Object[0],
            new Object[] {driver.toString()});
        EventQueue.invokeLater(() -> new NewObjectDialog(NewObjectDialog.DEVICE).showAsDialog(new MJFrame(), true));

        JComboBox<?> drivers = null;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && find(w, "Driver Text Field") instanceof JComboBox)
                    drivers = (JComboBox<?>) find(w, "Driver Text Field");
            if (drivers != null && drivers.getItemCount() > 0)
                break;
        }
        assertTrue(drivers != null && "scope.mdd".equals(drivers.getItemAt(0)));
        for (Window w : Window.getWindows())
            EventQueue.invokeLater(w::dispose);
    }
}
