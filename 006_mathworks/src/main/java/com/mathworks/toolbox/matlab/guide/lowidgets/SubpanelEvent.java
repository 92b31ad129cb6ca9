package com.mathworks.toolbox.matlab.guide.lowidgets;

import java.util.EventObject;

/**
 * Define an event subclass that tracks the index of the subpanel.
 */
public class SubpanelEvent extends EventObject {
    /**
     * Index of the subpanel the event reports. The event's source is the owner.
     */
    private int     fIndex;
    
    public SubpanelEvent(SubpanelOwner owner, int index) {
        super(owner);
        fIndex = index;
    }
    
    public final int getSubpanelIndex() {
        return fIndex;
    }

}
