/*
 * Event holding a source object and the Vector of selected objects, stored by reference and
 * returned as given.
 */
package com.mathworks.page.dtplottool;

import java.util.EventObject;
import java.util.Vector;

public class MatlabSelectionEvent extends EventObject {
    private Vector selectedObjs;

    public MatlabSelectionEvent(Object sourceObject, Vector selectedObjs) {
        super(sourceObject);
        this.selectedObjs = selectedObjs;
    }

    /**
     * Get the objects selected
     */
    public Vector getSelectedObjs() {
        return selectedObjs;
    }
}
