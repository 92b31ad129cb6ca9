package com.mathworks.toolbox.dastudio.arrayEditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The array editor's Size field grows the grid, and OK then hands every cell back. */
class DAArrayEditorTest {

    private String[][] saved;
    private DAArrayEditor editor;

    @Test
    void okAfterGrowingTheRowsHandsBackEmptyCells() throws Exception {
        try {
            SwingUtilities.invokeAndWait(() -> {
                editor = new DAArrayEditor(values -> saved = values);
                editor.populate(new double[] {1, 2, 3, 4, 5});
                List<JTextField> fields = new ArrayList<>();
                collect(editor.getContentPane(), JTextField.class, fields);
                fields.get(1).setText("2"); // Size: value, size, by in that order
                ok(editor.getContentPane()).doClick();
            });
            assertEquals(2, saved.length);
            assertArrayEquals(new String[] {"1.0", "2.0", "3.0", "4.0", "5.0"}, saved[0]);
            assertArrayEquals(new String[] {"", "", "", "", ""}, saved[1]);
        } finally {
            SwingUtilities.invokeAndWait(() -> { if (editor != null) editor.dispose(); });
        }
    }

    private static <T> void collect(Container c, Class<T> type, List<T> out) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                out.add(type.cast(child));
            if (child instanceof Container)
                collect((Container) child, type, out);
        }
    }

    private static AbstractButton ok(Container c) {
        List<AbstractButton> buttons = new ArrayList<>();
        collect(c, AbstractButton.class, buttons);
        for (AbstractButton b : buttons)
            if ("OK".equals(b.getText()))
                return b;
        return null;
    }
}
