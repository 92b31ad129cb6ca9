package com.mathworks.mlwidgets.inspector;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Cell to render, edit and update the inspectors treetable,
 * based on a boolean value.
 */
class PropertyCellBoolean extends PropertyCell {
    //----------------------------------------------------------------------------
    //                          VARIABLES
    //----------------------------------------------------------------------------
    private MJPanel fRendererPanel;
    /**
     * Created with the renderer panel; null until then.
     */
    private MJCheckBox fCheckBox;
    /**
     * Exists only when the property is editable and its editor supplies an icon; see createButton.
     */
    private MJToggleButton fToggleButton;
    // This border is only used if there is an icon to show for the property editor.
    private Border fToggleOnBorder;
    /**
     * The same bevel with highlight and shadow swapped, so the selected and unselected states look
     * different.
     */
    private Border fToggleOffBorder;

	private ActionListener fActionListener;

    //----------------------------------------------------------------------------
    //                          CONSTRUCTORS
    //----------------------------------------------------------------------------	

    /**
     * Create a cell based on the boolean editor value.
     * 
     * @param view the tree table view that owns this cell.
     * @param target the objects being inspected.
     * @param parentItemID the id of the parent cell.
     * @param itemID the id of this cell.
     * @param namedEditor the editor of the property.
     */
    PropertyCellBoolean(final JComponent view, final PropertyTarget target,
    		int parentItemID, int itemID, NamedEditor namedEditor) {
        super(view, target, parentItemID, itemID, namedEditor);

        fToggleOnBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED,
                InspectorUIResources.getButtonHighlight(),
                InspectorUIResources.getButtonShadow());
        fToggleOffBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED,
                                                           InspectorUIResources.getButtonShadow(),
                                                           InspectorUIResources.getButtonHighlight());

        // Read-only cells have no listener; their widgets are disabled instead.
        if (isEditable()) {
            fActionListener = createAction();
        }
    }

    /**
     * Update the value of the editor component with new value text.
     * Called on the event thread.
     */
    void updateComponent_EventThread() {
        // Does nothing until getRendererComponent has built the panel.
        if (fCheckBox != null) {
            Object value = getEditor().getValue();
            // A non-Boolean value leaves the selection as it is; the text below is still updated.
            if (value instanceof Boolean) {
                Boolean boolValue = (Boolean) value;
                if (fCheckBox != null) {
                    fCheckBox.setSelected(boolValue.booleanValue());
                }
                if (fToggleButton != null) {
                    fToggleButton.setSelected(boolValue.booleanValue());
                    Border border = boolValue.booleanValue() ? fToggleOnBorder : fToggleOffBorder;
                    fToggleButton.setBorder(border);
                    fToggleButton.setIcon(getIcon());
                }
            }
            // The label shows the editor's text form of the value.
            fCheckBox.setText(getEditor().getAsText());
        }
    }

    //----------------------------------------------------------------------------
    //                          ACCESSOR/MODIFIER/HELPER//HIDDEN METHODS
    //----------------------------------------------------------------------------

    /**
     * Return the component to use in the "properties" column of the tree table.
     * The returned component must be exclusively used to render the
     * Value column.
     * 
     * @return the MJPanel
     */
    MJPanel getRendererComponent() {
        if (fRendererPanel == null) {
            fRendererPanel = createRendererPanel();
        }
        // Refreshed on every request, so the shared panel always shows the current value.
        updateComponent_EventThread();
        return fRendererPanel;
    }

    MJPanel getEditorComponent() {
        // Editor and renderer share one panel instance.
        return getRendererComponent();
    }
    //----------------------------------------------------------------------------
    //                          HIDDEN/INTERNAL/UTILITY/HELPER METHODS
    //----------------------------------------------------------------------------

    private void updateWidgets(boolean value) {
        if (fCheckBox != null) {
            fCheckBox.setSelected(value);
        }
        if (fToggleButton != null) {
            fToggleButton.setSelected(value);
            fToggleButton.setIcon(getIcon());
        }
        // The Boolean constants avoid an allocation per click.
        Boolean boolValue = (value ? Boolean.TRUE : Boolean.FALSE);
        getEditor().setValue(boolValue);
    }
    
    private ActionListener createAction() {
		final ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Object source = event.getSource();
				if (source instanceof MJToggleButton) {
					updateWidgets(((MJToggleButton) source).isSelected());
				} else if (source instanceof MJCheckBox) {
					updateWidgets(((MJCheckBox) source).isSelected());
				}
			}
		};
		return listener;
    }

    private MJPanel createRendererPanel() {
        // Must exist before the main panel is built, because createButton, called from there,
        // relies on the listener setup made here.
        fCheckBox = new MJCheckBox();
        fCheckBox.setOpaque(false);
        if (isEditable()) {
            fCheckBox.addActionListener(fActionListener);
        } else {
            fCheckBox.setEnabled(false);
        }
        // When editable, this calls the createButton override below, which creates fToggleButton
        // as a side effect.
        MJPanel mainPanel = createMainPanelWithLeftIcon(getEditor(), fCheckBox);
        return mainPanel;
    }

    /**
     * Returns null when there is no icon; createMainPanelWithLeftIcon then leaves the icon strip
     * empty.
     */
    protected AbstractButton createButton(PropertyEditor editor) {
        Dimension buttonSize;
        Icon icon = getIcon();
        if (icon == null) {
            // no toggle button without an icon
            return null;
        }
        fToggleButton = new MJToggleButton();
        fToggleButton.setIcon(icon);
        fToggleButton.setFocusPainted(false);
        // Example: a 16x16 icon gives a 22x16 toggle button (16 + 6 padding).
        buttonSize = new Dimension(icon.getIconWidth() + InspectorUIResources.getIconButtonPadding(),
                                   icon.getIconHeight());

        fToggleButton.setOpaque(false);
        fToggleButton.setPreferredSize(buttonSize);
        if (isEditable()) {
            fToggleButton.addActionListener(fActionListener);
        } else {
            fToggleButton.setEnabled(false);
        }
        return fToggleButton;
    }
}
