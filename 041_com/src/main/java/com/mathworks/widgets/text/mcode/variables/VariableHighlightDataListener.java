/*
 * Callbacks through which VariableHighlightData reports highlighting, renaming and the clearing of
 * each.
 */
package com.mathworks.widgets.text.mcode.variables;

interface VariableHighlightDataListener{
	public void highlightReceived(final HighlightEvent e);
    public void clearHighlightRecieved();
    public void clearRenameReceived();
    public void renameReceived( final VariableEvent e);
}
