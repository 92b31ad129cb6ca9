package com.mathworks.page.plottool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.desk.DTClientProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import host.Graphics;
import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plot tools' property editor (under Xvfb): given the bean of a figure's line, as the host hands
 * its selection, it shows the line's panel; picking another width sets the line's LineWidth, a width of
 * 0 is refused with a message, and a marker picked there is the line's Marker; its none marker face
 * colour shows as no colour, and "none" picked beside the colour chooser sets it back.
 */
class PropertyEditorLineWidthTest {

    private static JComboBox find(Container c, String name) {
        return (JComboBox) find(c, JComboBox.class, name);
    }

    private static Component find(Container c, Class<?> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName())))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    void lineWidthPickedInTheLinePanelReachesTheLine(@TempDir Path prefs) throws Exception {
        start(prefs);
        Graphics.Handle line = Graphics.line(Graphics.figure("Name", "Line"));
        PropertyEditor[] editor = new PropertyEditor[1];
        final JComboBox widthCombo = open(line, editor, "Line.LineWidth");
        for (int i = 0; i < 50 && !("0.5".equals(widthCombo.getSelectedItem())
                && (PropertyEditor.TITLE + " - Line").equals(editor[0].getClientProperty(DTClientProperty.TITLE))); i++)
            Thread.sleep(100);
        assertEquals("0.5", widthCombo.getSelectedItem());
        assertEquals(PropertyEditor.TITLE + " - Line", editor[0].getClientProperty(DTClientProperty.TITLE));

        SwingUtilities.invokeAndWait(() -> widthCombo.setSelectedItem("4.0"));
        for (int i = 0; i < 50 && ((Number) Graphics.get(line, "LineWidth")).doubleValue() != 4.0; i++)
            Thread.sleep(100);
        assertEquals(4.0, ((Number) Graphics.get(line, "LineWidth")).doubleValue());

        // a width of 0 typed in: refused with its message
        SwingUtilities.invokeLater(() -> widthCombo.setSelectedItem("0"));
        JOptionPane message = null;
        for (int i = 0; i < 50 && message == null; i++) {
            Thread.sleep(100);
            message = onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                        return (JOptionPane) find(((JDialog) w).getContentPane(), JOptionPane.class, null);
                return null;
            });
        }
        assertNotNull(message);
        assertEquals("0 is not a number greater than 0.", message.getMessage());
        final JOptionPane shown = message;
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(shown).dispose());
    }

    @Test
    void markerPickedInTheLinePanelReachesTheLine(@TempDir Path prefs) throws Exception {
        start(prefs);
        Graphics.Handle line = Graphics.line(Graphics.figure("Name", "Marker"));
        PropertyEditor[] editor = new PropertyEditor[1];
        final JComboBox marker = open(line, editor, "Line.Marker");
        for (int i = 0; i < 50 && !"none".equals(marker.getSelectedItem()); i++)
            Thread.sleep(100);
        assertTrue(onEdt(() -> marker.isEnabled()
                && find(editor[0], JComponent.class, "Line.MarkerFaceColor").isEnabled()
                && find(editor[0], JComponent.class, "Line.MarkerEdgeColor").isEnabled()));
        SwingUtilities.invokeAndWait(() -> marker.setSelectedItem("circle"));
        for (int i = 0; i < 50 && !"o".equals(Graphics.get(line, "Marker")); i++)
            Thread.sleep(100);
        assertEquals("o", Graphics.get(line, "Marker"));
    }

    @Test
    void noneMarkerFaceColorShowsAsNoColorAndAPickedNoneSetsItBack(@TempDir Path prefs) throws Exception {
        start(prefs);
        Graphics.Handle line = Graphics.line(Graphics.figure("Name", "Face"));
        PropertyEditor[] editor = new PropertyEditor[1];
        final JComboBox marker = open(line, editor, "Line.Marker");
        for (int i = 0; i < 50 && !"none".equals(marker.getSelectedItem()); i++)
            Thread.sleep(100);
        final ColorPicker face = (ColorPicker) onEdt(() -> find(editor[0], ColorPicker.class, "Line.MarkerFaceColor"));
        assertEquals("none", Graphics.get(line, "MarkerFaceColor"));
        assertFalse(onEdt(() -> face.getValue() instanceof Color), "none shows as no colour");

        // a colour chosen in the chooser, then "none" picked beside it
        pick(face, dialog -> {
            JColorChooser chooser = (JColorChooser) find(dialog, JColorChooser.class, null);
            chooser.setColor(Color.green);
            return button(dialog, UIManager.getString("ColorChooser.okText"));
        });
        for (int i = 0; i < 50 && !(Graphics.get(line, "MarkerFaceColor") instanceof double[]); i++)
            Thread.sleep(100);
        assertArrayEquals(new double[] { 0, 1, 0 }, (double[]) Graphics.get(line, "MarkerFaceColor"));
        pick(face, dialog -> button(dialog, "none"));
        for (int i = 0; i < 50 && !"none".equals(Graphics.get(line, "MarkerFaceColor")); i++)
            Thread.sleep(100);
        assertEquals("none", Graphics.get(line, "MarkerFaceColor"));
        assertFalse(onEdt(() -> face.getValue() instanceof Color));
    }

    /** Presses the picker and, in the dialog it shows, the button that choose gives. */
    private static void pick(ColorPicker picker, java.util.function.Function<Container, AbstractButton> choose)
            throws Exception {
        SwingUtilities.invokeLater(picker::doClick);
        AbstractButton button = null;
        for (int i = 0; i < 50 && button == null; i++) {
            Thread.sleep(100);
            button = onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && find(w, JColorChooser.class, null) != null)
                        return choose.apply(w);
                return null;
            });
        }
        assertNotNull(button);
        SwingUtilities.invokeAndWait(button::doClick);
    }

    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText()))
                return (JButton) child;
            if (child instanceof Container) {
                AbstractButton found = button((Container) child, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void start(Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
    }

    /** The property editor given the line's bean, as the host hands its selection; the named list in it. */
    private static JComboBox open(Graphics.Handle line, PropertyEditor[] editor, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> editor[0] = new PropertyEditor());
        editor[0].setObject(Graphics.bean(line));
        JComboBox combo = null;
        for (int i = 0; i < 50 && combo == null; i++) {
            Thread.sleep(100);
            combo = onEdt(() -> find(editor[0], name));
        }
        assertNotNull(combo);
        return combo;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
