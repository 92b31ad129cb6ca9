package com.jidesoft.pane.event;

import java.util.EventListener;

/*
 * Stand-in for the commercial JIDE Components interface com.jidesoft.pane.event.CollapsiblePaneListener
 * (not served): told when a collapsible pane collapses or expands.
 */
public interface CollapsiblePaneListener extends EventListener {
    void paneExpanded(CollapsiblePaneEvent event);

    void paneCollapsed(CollapsiblePaneEvent event);
}
