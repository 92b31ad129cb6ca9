package com.mathworks.toolbox.dastudio.arrayEditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Component;
import java.awt.Container;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * The array editor (run under Xvfb) as its owner opens it: a 2x5 parameter is shown, and OK hands
 * the grid back row by row.
 */
class DAArrayEditorJobTest {

    private String[][] saved;
    private DAArrayEditor editor;

    @Test
    void okHandsTheGridBackToItsOwner() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            editor = new DAArrayEditor(values -> saved = values);
            editor.populate(new double[][] {{1, 2, 3, 4, 5}, {6, 7, 8, 9, 10}});
            ok(editor.getContentPane()).doClick();
        });
        try {
            assertArrayEquals(new String[] {"1.0", "2.0", "3.0", "4.0", "5.0"}, saved[0]);
            assertArrayEquals(new String[] {"6.0", "7.0", "8.0", "9.0", "10.0"}, saved[1]);
        } finally {
            SwingUtilities.invokeAndWait(editor::dispose);
        }
    }

    private static AbstractButton ok(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && "OK".equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = ok((Container) child);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
