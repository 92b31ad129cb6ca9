/*
 * Contract for panels that take an object to edit and get or set their PropertyEditor.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.page.dtplottool.PropertyEditor;

public interface IPropertyPanel {
	public void setObject(Object obj);

	public PropertyEditor getPropertyEditor();

	public void setPropertyEditor(PropertyEditor propEditor);
}
