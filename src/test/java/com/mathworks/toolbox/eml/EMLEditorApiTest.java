package com.mathworks.toolbox.eml;

import com.mathworks.widgets.find.FindEvent;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job: the state-chart layer opens a function block's code in the editor window, edits it and sets a breakpoint. */
class EMLEditorApiTest {

    @Test
    void opensAFunctionBlockDocumentAndEditsItsText() throws Exception {
        EMLEditorApiInterface editor = EMLEditorApi.editorHandle();
        assertTrue(editor.machineOpen(1, false));
        assertFalse(editor.documentOpen(2, 1, 7, "model/fcn", "fcn", "x", 0, 0, 400, 300));

        assertTrue(editor.documentOpen(1, 1, 7, "model/fcn", "fcn", "function y = fcn(u)\ny = u;\n", 0, 0, 400, 300));
        assertEquals("function y = fcn(u)\ny = u;\n", editor.documentGetText(7));
        assertTrue(editor.machineSetUIState(1, "idle"));
        assertTrue(editor.documentToFront(7, true));
        java.awt.EventQueue.invokeAndWait(() -> { }); // the window is laid out on the event thread before the engine edits its text
        assertTrue(editor.documentSetRunBreakpoints(7, new int[] {2}));
        assertArrayEquals(new int[] {2}, editor.documentGetRunBreakpoints(7));

        assertTrue(editor.documentSetText(7, "function y = fcn(u)\ny = 2*u;\n", false));
        assertEquals("function y = fcn(u)\ny = 2*u;\n", editor.documentGetText(7));
        assertFalse(editor.documentOpen(1, 1, 7, "model/fcn", "fcn", "x", 0, 0, 400, 300));
    }

    @Test
    void replaceAllWithTheCaretAtTheStartReplacesEveryMatch() throws Exception {
        EMLEditorApiInterface editor = EMLEditorApi.editorHandle();
        assertTrue(editor.machineOpen(3, false));
        assertTrue(editor.documentOpen(3, 3, 8, "model/g", "g", "y = u + u;\n", 0, 0, 400, 300));
        assertTrue(editor.machineSetUIState(3, "idle"));
        assertTrue(editor.documentToFront(8, true));
        java.awt.EventQueue.invokeAndWait(() -> {
            EMLEditorSyntaxPane pane = null;
            for (Window w : Window.getWindows())
                if (pane == null) pane = pane(w, "y = u + u;\n");
            pane.setCaretPosition(0);
            pane.new FindAndReplace().replaceAll(new FindEvent(pane, "u", "2*u", 0));
        });
        assertEquals("y = 2*u + 2*u;\n", editor.documentGetText(8));
    }

    private static EMLEditorSyntaxPane pane(Component c, String text) {
        if (c instanceof EMLEditorSyntaxPane && text.equals(((EMLEditorSyntaxPane) c).myGetText()))
            return (EMLEditorSyntaxPane) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                EMLEditorSyntaxPane p = pane(child, text);
                if (p != null) return p;
            }
        return null;
    }
}
