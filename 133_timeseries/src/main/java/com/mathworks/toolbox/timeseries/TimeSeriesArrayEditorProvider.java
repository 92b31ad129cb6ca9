/*
 * Supplies the array editor for a time series variable: it builds the panel, names it and loads
 * its data when constructed. Rename is allowed and forwarded. Clipboard, undo and formattable
 * display are not provided, so their getters return null.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mlwidgets.array.ValueEditorProvider;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class TimeSeriesArrayEditorProvider implements ValueEditorProvider {

    private TimeSeriesArrayEditorPanel fPanel = null;

    public TimeSeriesArrayEditorProvider(String varName) {
	fPanel = new TimeSeriesArrayEditorPanel(varName);
	fPanel.setName("TimeseriesPanel");
	updateData();
    }

    public JComponent getComponent() {
	return fPanel;
    }

    /**
     * fPanel is set to null here, so updateData, rename and getComponent must not be used after
     * cleanup.
     */
    public void cleanup() {
	fPanel.cleanup();
	fPanel = null;
    }

    public FormattableDisplay getFormattableDisplay() {
        return null;
    }

    public void updateData() {
        fPanel.updateData();
    }

    public IClipboardOpProvider getClipboardOpProvider() {
        return null;
    }

    public IUndoOpProvider getUndoOpProvider() {
        return null;
    }

    public void setOpenActionListener(ActionListener openListener) {
        // no-op
    }

    public void rename( String newVarName ) {
	fPanel.rename( newVarName );
    }

    public void setUseMinimalMenus(boolean minimal) {
    }
    
    public boolean canRename() {
        return true;
    }
}
