/*
 * Declares a pair of methods for setting and reading whether a value is editable.
 */
package com.mathworks.mlwidgets.array;

public interface EditableValue
{
	void setEditable( boolean isEditable ) ;
	boolean isEditable() ;
}
