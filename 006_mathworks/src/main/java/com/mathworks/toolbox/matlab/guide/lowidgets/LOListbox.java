/*
 * List box that starts with one item and carries a replaceable LOEvents object, with a fixed
 * preferred size.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWListbox;

import java.awt.Dimension;

public class LOListbox extends MWListbox {
    private LOEvents fEvents;

    public LOListbox(String headerText) {
        super();
        // The header text becomes the first list item.
        addItem(headerText);
        fEvents = new LOEvents(this);
    }

    public String[] getLabels() {
        return getItems();
    }

    public void setLabels(String[] labels) {
        setItems(labels);
    }

    public LOEvents getEvents() {
        return fEvents;
    }

    /**
     * Unwires the old events before storing and wiring the new one; null detaches without
     * attaching anything.
     */
    public void setEvents(LOEvents events) {
        if (fEvents != null) {
            fEvents.unwireEvents();
        }
        fEvents = events;
        if (fEvents != null) {
            fEvents.wireEvents();
        }
    }

    public Dimension getPreferredSize() {
        return new Dimension(200, 150);
    }
}
