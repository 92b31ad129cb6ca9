/*
 * Shows a property value as a transparent label. When the cell is editable, it edits the value in
 * a borderless, transparent text field. Both panels are created on first request and cached. Each
 * getter then refreshes the text of whichever widgets exist from the property editor's getAsText.
 * When the text field loses focus, a changed value is passed to the editor and the widgets are
 * refreshed.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyEditor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

class PropertyCellCustomEdit extends PropertyCellEditField {

    private MJPanel fEditorPanel;
    private MJPanel fRendererPanel;
    private MJTextField fTextField;
    private MJLabel fRendererLabel;
    private MJButton fButton;

    PropertyCellCustomEdit(JComponent table, 
			   PropertyTarget target, 
			   int prow, int column,
                           NamedEditor editor) {
	super(table, target, prow, column, editor);
    }

    MJPanel getRendererComponent() {
        if (fRendererPanel == null) {
            fRendererPanel = createRendererPanel();
        }
        updateComponent_EventThread();
	return fRendererPanel;
    }

    MJPanel getEditorComponent() {
        if (fEditorPanel == null) {
            fEditorPanel = createEditorPanel();
        }
        updateComponent_EventThread();
	return fEditorPanel;
    }

    /**
     * Does not cache the panel itself. Caching happens in getRendererComponent, which holds the
     * result in fRendererPanel.
     */
    MJPanel createRendererPanel() {
        fRendererLabel = createLabel();
        return createMainPanelWithLeftIcon(getEditor(), fRendererLabel);
    }

    MJPanel createEditorPanel() {
        if (isEditable()) {
            fTextField = createTextField();
            return createMainPanelWithLeftIcon(getEditor(), fTextField);
        } else {
            // A non-editable cell reuses the renderer panel as its editor. fEditorPanel and
            // fRendererPanel then refer to the same panel, and fTextField stays null.
            return getRendererComponent();
        }
    }

    /**
     * Widgets are created lazily, so each is updated only once it exists.
     */
    void updateComponent_EventThread() {
        if (fRendererLabel != null) {
            fRendererLabel.setText(getEditor().getAsText());
        }
        if(fTextField != null) {
            fTextField.setText(getEditor().getAsText());
        }
    }

    /**
     * Sets fRendererLabel as well as returning it. The assignment in createRendererPanel therefore
     * stores the same object again.
     */
    private MJLabel createLabel() {
        fRendererLabel = new MJLabel();
        fRendererLabel.setOpaque(false);
        if(!isEditable()) {
            fRendererLabel.setForeground(InspectorUIResources.VALUE_DISABLED_COLOR);
        }
        fRendererLabel.setText(getEditor().getAsText());
        return fRendererLabel;
    }

    protected MJTextField createTextField() {
        final MJTextField autoTF = new MJTextField();
        autoTF.setBorder(BorderFactory.createEmptyBorder());
        autoTF.setBackground(InspectorUIResources.TRANSPARENT);
        autoTF.setOpaque(false);
	final PropertyEditor editor = getEditor();
	autoTF.addFocusListener(
            new FocusListener() {
                public void focusGained(final FocusEvent ev) {
                }

                public void focusLost(final FocusEvent ev) {
                    final String orig = editor.getAsText();
                    final String newValue = autoTF.getText();
                    // Skips the update when the editor's text is null or already equals the typed
                    // text. For example, with orig "5" and a typed "5", setAsText is not called.
                    if((orig != null) && !(orig.equals(newValue))) { // Only update editor if new value
                        editor.setAsText(newValue);
                        updateComponent_EventThread();
                    }
                }
            });
        return autoTF;
    }
}
