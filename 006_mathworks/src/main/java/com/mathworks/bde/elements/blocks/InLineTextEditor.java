/*
 * Edits a diagram element's text in place with a borderless text field laid over the element
 * inside the view. editText records and switches off the element's name truncation, then sizes and
 * places the field from the element's text bounds scaled by the view. It forwards the triggering
 * click so the caret lands where the user clicked, and hides the element's own text by giving it a
 * copy of its style with no text colour. Each insert or remove writes the text back and refits the
 * field, and losing focus ends the edit and detaches the field.
 */
package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.elements.EditableText;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class InLineTextEditor extends JTextField implements FocusListener, DocumentListener {

    private DiagramView view;
    private EditableText editable;
    private boolean truncateName;
    /**
     * Style in effect before editing; focusLost puts it back, so it must be read before the hidden
     * copy replaces it.
     */
    private BlockStyle originalStyle;

    public InLineTextEditor(DiagramView view) {
        this.view = view;
        addFocusListener(this);
        getDocument().addDocumentListener(this);
        setBorder(null);
    }

    public void editText(EditableText e, MouseEvent me) {
        editable = e;
        truncateName = editable.isTruncateName();
        // Truncation is off while editing so getText and the measured bounds cover the whole name;
        // the saved flag is restored in focusLost.
        editable.setTruncateName(false);
        String text = editable.getText();
        editable.setupTextArea(this);
        Point textLocal = positionEditor(text);
        Font f = getFont();
        setFont(new Font(f.getName(), f.getStyle(),
                         (int)Math.round(view.getScale() * (f.getSize()))));

        Point in = me.getPoint();
        // Converts the click from diagram to editor-local coordinates: with scale 2, a click at
        // (30,20) and text at scaled (50,30) gives (10,10).
        in.x = (int) Math.round(in.x * view.getScale()) - textLocal.x;
        in.y = (int) Math.round(in.y * view.getScale()) - textLocal.y;
        me.translatePoint(in.x - me.getX(), in.y - me.getY());
        me.setSource(this);
        dispatchEvent(me);
        originalStyle = editable.getStyle();
        BlockStyle hiddenStyle = new BlockStyle(originalStyle);
        hiddenStyle.setTextColor(null);
        editable.setStyle(hiddenStyle);
        view.add(this);
        setOpaque(false);
        requestFocus();
    }

    private Point positionEditor(String text) {
        Point textLocation = editable.getTextLocation();
        textLocation.x = (int)Math.round(textLocation.x * view.getScale());
        textLocation.y = (int)Math.round(textLocation.y * view.getScale());
        Dimension textDimension = editable.getTextDimension();
        textDimension.width = (int)Math.round(textDimension.width * view.getScale());
        textDimension.height = (int)Math.round(textDimension.height * view.getScale());
        setBounds(textLocation.x, textLocation.y, textDimension.width, textDimension.height);
        return textLocation;
    }

    private void updateText() {
        editable.setText(getText());
        positionEditor(getText());
    }

    /**
     * Attribute changes do not alter the text, so there is nothing to copy back.
     */
    public void changedUpdate(DocumentEvent documentEvent) {
    }

    public void insertUpdate(DocumentEvent documentEvent) {
        updateText();
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        updateText();
    }

    public void focusGained(FocusEvent focusEvent) {
    }

    /**
     * The null checks cover focus lost before any editText call or after an earlier edit already
     * cleared editable; view.remove still runs in those cases.
     */
    public void focusLost(FocusEvent focusEvent) {
        if (null != editable) {
            editable.setStyle(originalStyle);
        }
        view.remove(this);
        if (null != editable) {
            editable.finished();
            editable.setTruncateName(truncateName);
        }
        editable = null;
    }
}
