/*
 * Static helpers that convert between vertical pixel positions, line numbers, view indices and row
 * offsets in a NetBeans-based text component. Each method gets a JTextComponent, either directly
 * or from an EditorUI, casts its UI to BaseTextUI, and combines the UI's model/view mapping with
 * NetBeans Utilities row functions. A null EditorUI or component yields -1, or null for the root
 * view, instead of an exception. A BadLocationException from the underlying calls propagates to
 * the caller.
 */
package com.mathworks.widgets.text;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Utilities;

public class MWEditorUIUtils {

    /**
     * The private constructor keeps the class from being instantiated; it holds only static
     * methods.
     */
    private MWEditorUIUtils() {}

    /**
     * The line is a 0-based index into the children of the root view's element. That child's start
     * offset is mapped through modelToView, and the top y of the resulting rectangle is returned.
     * A negative line, missing EditorUI or component, or a null rectangle gives -1.
     */
    public static int convertLineNbrToY(int line, EditorUI editorUI) throws BadLocationException {
        int yLoc = -1;

        if (line >= 0 && editorUI != null && editorUI.getComponent() != null) {
            JTextComponent component = editorUI.getComponent();
            BaseTextUI ui = (BaseTextUI) component.getUI();
            Rectangle loc = ui.modelToView(component, ui.getRootView(component).getElement().getElement(line).getStartOffset());

            yLoc = (loc != null) ? loc.y : -1;
        }

        return yLoc;
    }

    public static View getRootView(JTextComponent component) {
        View rootView = null;

        if (component != null) {
            // Uses the NetBeans document view, not the UI root view that convertLineNbrToY uses.
            rootView = org.netbeans.editor.Utilities.getDocumentView(component);
        }
        return rootView;
    }

    /**
     * Maps y to a document offset with getPosFromY, then maps that offset to a 0-based line with
     * Utilities.getLineOffset.
     */
    public static int convertYToLineNbr(int y, EditorUI editorUI) throws BadLocationException {

        int lineNum = -1;
        if (editorUI != null && editorUI.getComponent() != null) {
            BaseTextUI editorUIUI = (BaseTextUI) editorUI.getComponent().getUI();
            int off = editorUIUI.getPosFromY(y);
            BaseDocument document = (BaseDocument) editorUI.getComponent().getDocument();
            int docLineNum = -1;
            int rowCount = -1;
            // Holding the read lock keeps the document from changing between reading the line and
            // reading the row count, so the two values agree.
            document.readLock();
            try {
                docLineNum = Utilities.getLineOffset(document, off);
                rowCount = Utilities.getRowCount(document);
            } finally {
                document.readUnlock();
            }
            // A line at or beyond the row count is reported as -1, the same value used when there
            // is no component.
            if (docLineNum >= rowCount) {
                lineNum = -1;
            } else {
                lineNum = docLineNum;
            }
        }

        return lineNum;
    }

    public static int getViewIndexFromY(int y, EditorUI editorUI) throws BadLocationException {
        int viewIndex = -1;
        if (editorUI != null && editorUI.getComponent() != null) {
            JTextComponent editorPane = editorUI.getComponent();
            int off = ((BaseTextUI) editorUI.getComponent().getUI()).getPosFromY(y);
            // Forward bias selects the following child view when the offset lies exactly on a
            // boundary between two views.
            viewIndex = getRootView(editorPane).getViewIndex(off, Position.Bias.Forward);

        }
        return viewIndex;
    }

    /**
     * Get the 0-based offset of the row end including the end of line for the row at the point. This is the start
     * of the next row, or the row end if there is no following position in the document
     */
    public static int getRowEndWithEOLFromPoint(Point pt, JTextComponent component) throws BadLocationException {
        // The asserts only run with -ea. Without them, a null component fails with a
        // NullPointerException on the next line.
        assert (component != null) : "component cannot be null";
        int offset = -1;
        if (component.getUI() != null) {
            assert (component.getUI() instanceof BaseTextUI) : "component must have UI class inheriting from BaseTextUI";
            BaseTextUI baseUI = (BaseTextUI) component.getUI();
            int tempOffset = baseUI.viewToModel(component, pt);
            tempOffset = Utilities.getRowEnd(component, tempOffset);
            // Example: document length 20, row end 9. Since 10 < 20, the result is the row start
            // at offset 10, which is the next row. If the row end is 19, then 20 < 20 is false and
            // 19 is returned.
            if (tempOffset + 1 < component.getDocument().getLength()) {
                offset = Utilities.getRowStart(component, tempOffset + 1);
            } else {
                offset = tempOffset;
            }
        }
        return offset;
    }

    /**
     * Get the 0-based row start offset corresponding to the point. This is the first position offset at the row
     */
    public static int getRowStartFromPoint(Point pt, JTextComponent component) throws BadLocationException {
        assert (component != null) : "component cannot be null";
        int offset = -1;
        if (component.getUI() != null) {
            assert (component.getUI() instanceof BaseTextUI) : "component must have UI class inheriting from BaseTextUI";
            BaseTextUI baseUI = (BaseTextUI) component.getUI();
            // viewToModel maps the point to the nearest offset, and getRowStart returns the first
            // offset of the row containing it.
            offset = Utilities.getRowStart(component, baseUI.viewToModel(component, pt));
        }
        return offset;
    }


}
