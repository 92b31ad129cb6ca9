package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.CallbackEditor;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mlwidgets.inspector.NamedEditor;
import com.mathworks.mlwidgets.inspector.PropertyTarget;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyEditor;

/**
 * One row of the property list: a property's name and its value, drawn by the list, with the
 * mouse handling of its value cell. The subclasses add the text field, the enumeration menu and
 * the editor button.
 */
class PropertyCell {

    private final PropertyViewList fView;
    private final PropertyTarget fTarget;
    private final int fItemId;
    private final int fLevel;
    private final NamedEditor fEditor;

    PropertyCell(PropertyViewList view, PropertyTarget target, int itemId, int level, NamedEditor editor) {
        fView = view;
        fTarget = target;
        fItemId = itemId;
        fLevel = level;
        fEditor = editor;
    }

    /** The cell that edits the property the way its editor asks for. */
    static PropertyCell makePropertyCell(PropertyViewList view, PropertyTarget target, int itemId,
                                         int level, NamedEditor namedEditor) {
        PropertyEditor editor = namedEditor.getEditor();
        if (editor == null)
            return new PropertyCell(view, target, itemId, level, namedEditor);
        if (editor.supportsCustomEditor()) {
            if (MWPropertyEditorUtils.supportsInPlaceEditing(editor))
                return new PropertyCellCustomEdit(view, target, itemId, level, namedEditor);
            return new PropertyCellCustom(view, target, itemId, level, namedEditor);
        }
        if (editor instanceof CallbackEditor)
            return new PropertyCellCallback(view, target, itemId, level, namedEditor);
        if (editor.getTags() != null)
            return new PropertyCellCustomEnum(view, target, itemId, level, namedEditor);
        return new PropertyCellEditField(view, target, itemId, level, namedEditor);
    }

    PropertyViewList getView() {
        return fView;
    }

    PropertyTarget getTarget() {
        return fTarget;
    }

    int getItemId() {
        return fItemId;
    }

    PropertyEditor getEditor() {
        return fEditor.getEditor();
    }

    String getName() {
        return fEditor.getName();
    }

    boolean isEditable() {
        return fEditor.isEditable();
    }

    /** The value as its editor writes it; empty without an editor or a value. */
    String getValueText() {
        PropertyEditor editor = getEditor();
        if (editor == null || editor.getValue() == null)
            return "";
        String text = editor.getAsText();
        return text != null ? text : String.valueOf(editor.getValue());
    }

    void drawName(Graphics g, Rectangle r) {
        g.setColor(isEditable() ? Color.black : Decorations.getColor(9));
        drawText(g, getName(), r.x + 4 + 10 * fLevel, r);
    }

    void drawValue(Graphics g, Rectangle r) {
        g.setColor(isEditable() ? Color.black : Decorations.getColor(9));
        drawText(g, getValueText(), r.x + r.height + 2, r);
    }

    private static void drawText(Graphics g, String text, int x, Rectangle r) {
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, x, r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2);
    }

    boolean clickName(Point p, Rectangle r) {
        fView.selectItem(fItemId);
        return false;
    }

    boolean clickValue(Point p, Rectangle r) {
        fView.selectItem(fItemId);
        return false;
    }

    boolean mouseReleased(Point p) {
        return false;
    }

    boolean mouseDragged(Point p) {
        return false;
    }

    boolean isEditInProgress() {
        return false;
    }

    void startEdit() {
    }

    void finishEdit() {
    }

    void updateBounds() {
    }

    void customEditorClosed() {
    }

    void dispose() {
        finishEdit();
    }
}
