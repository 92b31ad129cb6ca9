/*
 * Puts a TimeSeriesArrayEditorTablePanel for the variable into the generic typed editor and
 * forwards rename and cleanup to it. The navigation preference methods report motion on enter as
 * off with direction 1 and ignore the setters. setBackground ignores the colour it is given.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mlwidgets.array.AbstractTypedEditor;
import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

import java.awt.Color;

public class TimeSeriesArrayEditorPanel
    extends AbstractTypedEditor
    implements ISpreadsheetNavPrefControl {

    public TimeSeriesArrayEditorPanel(String varName) {
	super(new TimeSeriesArrayEditorTablePanel(varName));
    }

    void rename( String newVarName) {
	// The instanceof check leaves rename without effect if the wrapped component is of another
	// type.
	if ( fComponent instanceof TimeSeriesArrayEditorTablePanel ) {
	    ((TimeSeriesArrayEditorTablePanel)fComponent).rename( newVarName );
	}
    }

    public void setMotionOnEnter( boolean state ) {
    } 

    public boolean isMotionOnEnter() {
	return false;
    }

    public void setMotionOnEnterDirection( int direction ) {
    }

    public int getMotionOnEnterDirection() {
	return 1;
    }

    public void setBackground(Color bgColor) {
        // this is a no-op
    }

    /**
     * The wrapped table panel is cleaned up first, then the superclass. The cast relies on the
     * constructor having supplied that panel.
     */
    public void cleanup() {
	((TimeSeriesArrayEditorTablePanel)fComponent).cleanup();
	super.cleanup();
    }
	
    public void addNotify() {
        super.addNotify();
    }

}
