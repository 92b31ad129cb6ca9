package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditor;

import javax.swing.JComponent;

/**
 * Cell whose display comes from the property editor: either the editor's own inspector renderer,
 * or a label that shows or paints the value. The same panel serves for both rendering and editing.
 */
class PropertyCellCustom extends PropertyCell {

    private MJPanel fRendererPanel;
    private MJLabel fRendererLabel;
    private JComponent fComponent;

    PropertyCellCustom(JComponent table, 
		       PropertyTarget target, 
		       int prow, int column, 
                       NamedEditor editor) {
	super(table, target, prow, column, editor);
    }

    /**
     * The label text is refreshed only for non-paintable editors. A paintable label draws the
     * current value itself every time it is painted.
     */
    void updateComponent_EventThread() {
        if (fRendererLabel != null && !getEditor().isPaintable()) {
            fRendererLabel.setText(getEditor().getAsText());
        }
        if (getEditor() instanceof MWPropertyEditorSupport) {
            ((MWPropertyEditorSupport) getEditor()).updateComponentState();
        }
    }

    /**
     * The panel is created once and reused. Every request refreshes it with the editor's current
     * value first.
     */
    MJPanel getRendererComponent() {
        if (fRendererPanel == null) {
            fRendererPanel = createRendererPanel();
        }
        updateComponent_EventThread();
	return fRendererPanel;
    }

    MJPanel getEditorComponent() {
	return getRendererComponent();
    }

    /* 
       Used for inspector renderer panel.
    */
    private MJPanel createRendererPanel() 
    {
        /* Check for a custom renderer first. If a custom renderer AND custom paint are
           defined, the renderer is used; otherwise fall back to createCustomPaintPanel.
        */
        MJPanel rPanel = null;
        final PropertyEditor editor = getEditor();
        if(editor instanceof MWPropertyEditorSupport) {
            fComponent = ((MWPropertyEditorSupport)editor).getInspectorRenderer();
            if(fComponent != null) {
                // Made non-opaque so the cell background shows through behind the renderer.
                fComponent.setOpaque(false);
                rPanel = createMainPanelWithLeftIcon(editor, fComponent);
            }
        }
        
        if(rPanel == null) {
            rPanel = createCustomPaintPanel();
        }
        return rPanel;
    }
    
    /**
     * Called by ::createRendererPanel() to handle the situation of creating
     * a label with custom paint.
     * @return a panel with a custom painted label on it. Never null.
     */
    private MJPanel createCustomPaintPanel() {
        if (getEditor().isPaintable()) {
            // Paints the editor's value over the label's whole current size instead of showing
            // text.
            fRendererLabel = new MJLabel() {
                    public void paintComponent(final Graphics g) {
                        final Dimension r1 = getSize();
                        final int width = (int) r1.getWidth();
                        final int height = (int) r1.getHeight();
                        getEditor().paintValue(g, new Rectangle(0, 0, width, height));
                    }
                };
        }
        else {
            fRendererLabel = new MJLabel();
            fRendererLabel.setText(getEditor().getAsText());
            // If we're not editable, render the property in disabled color.
            if(!isEditable()) {
                fRendererLabel.setForeground(InspectorUIResources.VALUE_DISABLED_COLOR);
            }
        }
        return createMainPanelWithLeftIcon(getEditor(), fRendererLabel);
    }
}
