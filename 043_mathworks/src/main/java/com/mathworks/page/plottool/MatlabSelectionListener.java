package com.mathworks.page.plottool;

/**
 * Implemented by objects that receive the selected objects whenever the selection changes.
 */
public interface MatlabSelectionListener {

    public void selectionChanged(MatlabSelectionEvent e);
	
}
