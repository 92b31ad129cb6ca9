package com.mathworks.beans.editors;

/**
 * Implemented by editors that accept an EditorContext.
 */

public interface IEditorContextSupport {
	/** Set the EditorContext. */
	public void setContext(EditorContext context);
}
