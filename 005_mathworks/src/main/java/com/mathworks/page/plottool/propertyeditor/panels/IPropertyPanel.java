package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.page.plottool.PropertyEditor;

/**
 * A property editor panel - the GUI components for editing
 * one or more properties of an object.
 * <p>
 * A property panel is built out of individual controls that modify properties.
 * The PropertyPanel maintains the mapping between controls and properties;
 * which properties and controls are actually created and how they are
 * laid out inside the panel depends on the object(s) being edited.
 * Usually, the property panel will be a JPanel component.
 * </p> 
 * The Property Editor requires concrete implementations of this interface.
 * @see PropertyEditor
 */
public interface IPropertyPanel {

    /**
     * Initialize the panel to edit the given handle or handle array.
     * @param obj One or more Matlab graphics handle(s)
     */
    void setObject(final Object obj);

    /**
     * Gets the property editor parent of this panel.
     * The returned parent must be a valid non-null PropertyEditor.
     * <p>
     * @return PropertyEditor the parent property editor
     */
    PropertyEditor getPropertyEditor();

    /**
     * Sets the property editor parent of this panel.
     * <p>
     * @param peditor A PropertyEditor
     */
    void setPropertyEditor(PropertyEditor peditor);

}
