package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWCheckbox;

/**
 * LOCheckbox is the "Lightweight Open" checkbox control.
 * This class is effectively identical to MWCheckbox with
 * the addition of the LOEvents object used for callback
 * invocation.
 */
public class LOCheckbox extends MWCheckbox {

    /**
     * Starts with no callbacks, and nothing is attached as a listener.
     */
    private LOEvents fEvents = new LOEvents(this);

    /**
     * Constructor
     */
    public LOCheckbox(String label) {
        super(label);
    }

    public LOEvents getEvents() {
        return fEvents;
    }

    /**
     * Detach the old object's listeners before swapping, so its callbacks stop firing. A null
     * argument leaves the checkbox with no callbacks.
     */
    public void setEvents(LOEvents events) {
        if (fEvents != null) fEvents.unwireEvents();
        fEvents = events;
        if (fEvents != null) fEvents.wireEvents();
    }
} // End class LOCheckbox
