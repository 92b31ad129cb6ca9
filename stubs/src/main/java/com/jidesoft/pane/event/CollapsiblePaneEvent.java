package com.jidesoft.pane.event;

import java.util.EventObject;

/*
 * Stand-in for the commercial JIDE Components class com.jidesoft.pane.event.CollapsiblePaneEvent
 * (not served): the pane that collapsed or expanded.
 */
public class CollapsiblePaneEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public CollapsiblePaneEvent(Object source) {
        super(source);
    }
}
