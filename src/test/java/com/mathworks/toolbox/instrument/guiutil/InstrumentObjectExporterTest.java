package com.mathworks.toolbox.instrument.guiutil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.instrument.device.icdevice.ICDevice;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving in the object exporter hands the checked objects and the chosen file to the toolbox's
 * gateway.
 */
class InstrumentObjectExporterTest {

    private static <T> T find(Container container, Class<T> type, String name) {
        if (!EventQueue.isDispatchThread()) return onEdt(() -> find(container, type, name));
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName())))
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

    private static long gatewayCalls() {
        List<String> evaluated = NativeMatlab.evaluated();
        synchronized (evaluated) {
            return evaluated.stream().filter(line -> line.contains("instrgate")).count();
        }
    }

    @Test
    void saveHandsTheObjectsToTheGateway(@TempDir Path folder) throws Exception {
        NativeMatlab.startEngine(false);
        long before = gatewayCalls();
        Vector<Object> objects = new Vector<Object>();
        objects.add(new ICDevice());
        EventQueue.invokeLater(() -> new InstrumentObjectExporter(objects).showAsDialog(new MJFrame()));

        AbstractButton save = await(AbstractButton.class, "Save Button");
        EventQueue.invokeLater(save::doClick);
        JFileChooser chooser = await(JFileChooser.class, null);
        File file = folder.resolve("objects.m").toFile();
        EventQueue.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        for (long end = System.currentTimeMillis() + 20000; gatewayCalls() == before
            && System.currentTimeMillis() < end; Thread.sleep(100)) { }
        assertTrue(gatewayCalls() > before);
        for (Window w : Window.getWindows())
            EventQueue.invokeLater(w::dispose);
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
