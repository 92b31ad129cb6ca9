package com.jidesoft.pane.event;

/*
 * Stand-in for the commercial JIDE Components class com.jidesoft.pane.event.CollapsiblePaneAdapter
 * (not served): a listener that does nothing until overridden.
 */
public class CollapsiblePaneAdapter implements CollapsiblePaneListener {
    public void paneExpanded(CollapsiblePaneEvent event) {
    }

    public void paneCollapsed(CollapsiblePaneEvent event) {
    }
}
