package com.mathworks.page.plottool;

import java.util.EventObject;
import java.util.Vector;

/**
 *  Small class to encapsulate selection information after a user has changed
 *  the current selection: the selected objects and, optionally, the objects
 *  substituted by custom property panels.
 */
public class MatlabSelectionEvent extends EventObject
{


    /**
     * The vectors are stored as given, so later changes by the caller show through the getters.
     */
    private Vector fSelectedObjs;
    private Vector fPropPanelSubstitutedObjects;

    public MatlabSelectionEvent(Object source, Vector selectedObjs)
    {
        super(source);
        fSelectedObjs = selectedObjs;
        fPropPanelSubstitutedObjects = null;
    }

    public MatlabSelectionEvent(Object source, Vector selectedObjs, Vector propPanelSubstitutedObjects)
    {
        super(source);
        fSelectedObjs = selectedObjs;
        fPropPanelSubstitutedObjects = propPanelSubstitutedObjects;
    }

    public Vector getSelectedObjs()
    {
        return fSelectedObjs;
    }

    /**
     * Returns null for events built with the two-argument constructor.
     */
    public Vector getSelectedCustomPanelObjs()
    {
        return fPropPanelSubstitutedObjects;
    }
}
