package com.mathworks.page.dtplottool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import host.Graphics;
import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The older desktop property editor (page.dtplottool, under Xvfb): given a line's bean as the
 * host's selection, it shows the line panel on its 043 property controls; picking another width
 * sets the line's LineWidth.
 */
class DesktopPropertyEditorTest {

    private static JComboBox find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (child instanceof JComboBox && name.equals(child.getName()) && child.isShowing())
                return (JComboBox) child;
            if (child instanceof Container) {
                JComboBox found = find((Container) child, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }


    @Test
    void lineWidthPickedInTheLinePanelReachesTheLine(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        Graphics.Handle fig = Graphics.figure("Name", "Line");
        Graphics.Handle line = Graphics.line(fig);
        final PropertyEditor[] editor = new PropertyEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new PropertyEditor();
            javax.swing.JFrame frame = new javax.swing.JFrame("Property Editor");
            frame.add(editor[0]);
            frame.setSize(700, 300);
            frame.setVisible(true);
        });
        editor[0].setObject(Graphics.bean(line));

        JComboBox width = null;
        for (int i = 0; i < 50 && width == null; i++) {
            Thread.sleep(100);
            width = onEdt(() -> find(editor[0], "LineWidth"));
        }
        assertNotNull(width);
        final JComboBox widthCombo = width;
        for (int i = 0; i < 50 && !"0.5".equals(widthCombo.getSelectedItem()); i++)
            Thread.sleep(100);
        assertEquals("0.5", widthCombo.getSelectedItem());

        SwingUtilities.invokeAndWait(() -> widthCombo.setSelectedItem("4.0"));
        for (int i = 0; i < 50 && ((Number) Graphics.get(line, "LineWidth")).doubleValue() != 4.0; i++)
            Thread.sleep(100);
        assertEquals(4.0, ((Number) Graphics.get(line, "LineWidth")).doubleValue());
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
