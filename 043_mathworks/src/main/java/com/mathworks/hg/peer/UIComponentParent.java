package com.mathworks.hg.peer;

import java.awt.Component;

/**
 * A parent of uicomponents: a figure or a uicomponent container (uicontainer, uipanel). A child
 * peer added to it puts its top-level component in with addUIcontrol; notifications the child
 * does not handle go on to its parent.
 */
public interface UIComponentParent extends FigureNotificationHandler, com.mathworks.hg.util.HGPeerQueueUser {
    /** Adds a component at a place in the stack (0 is in front, -1 at the back). */
    void addUIcontrol(Component comp, int index);
}
