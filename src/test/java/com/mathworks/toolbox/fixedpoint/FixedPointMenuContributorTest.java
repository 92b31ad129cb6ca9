package com.mathworks.toolbox.fixedpoint;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorMenuID;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.widgets.menus.DefaultMenuBuilder;
import com.mathworks.widgets.menus.DefaultMenuGroupID;
import com.mathworks.widgets.text.mcode.MLanguage;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** Job: from the editor's Tools menu, insert a numerictype constructor at the caret. */
class FixedPointMenuContributorTest {

    @Test
    void numerictypeDialogInsertsTheConstructorAtTheCaret() throws Exception {
        JTextArea text = new JTextArea("x = ;");
        text.setCaretPosition(4);
        Editor editor = new Editor() {
            public EditorLanguage getLanguage() { return MLanguage.INSTANCE; }
            public Component getComponent() { return text; }
            public JTextComponent getTextComponent() { return text; }
            public void insertAndFormatTextAtCaret(String s) { text.insert(s, text.getCaretPosition()); }
            public void addEventListener(EditorEventListener l) { }
            public void removeEventListener(EditorEventListener l) { }
            public void bringToFront() { }
            public void goToLine(int line, int column) { }
        };
        DefaultMenuBuilder tools = new DefaultMenuBuilder("Tools", "Tools", new DefaultMenuGroupID("main"));
        MenuContext context = id -> id == EditorMenuID.TOOLS ? tools : null;

        SwingUtilities.invokeAndWait(() -> new FixedPointMenuContributor().contribute(editor, context));
        JMenu fixedPoint = (JMenu) tools.getMenu().getMenuComponent(0);
        assertEquals(3, fixedPoint.getItemCount());
        JMenuItem numerictype = fixedPoint.getItem(2);
        SwingUtilities.invokeAndWait(numerictype::doClick);

        Frame dialog = null;
        for (Frame f : Frame.getFrames()) if (f.isShowing()) dialog = f;
        assertNotNull(dialog);
        Frame shown = dialog;
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) find(shown, NumericTypePanel.WORD_LENGTH_FIELD_NAME)).setText("8");
            ((JTextComponent) find(shown, NumericTypePanel.FRACTION_LENGTH_FIELD_NAME)).setText("4");
            ((AbstractButton) find(shown, FixedPointFunctionDialog.OK_BUTTON_NAME)).doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("x = numerictype(1, 8, 4);", text.getText());
    }

    private static Component find(Container root, String name) {
        for (Component c : root.getComponents()) {
            if (name.equals(c.getName())) return c;
            if (c instanceof Container) {
                Component found = find((Container) c, name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
