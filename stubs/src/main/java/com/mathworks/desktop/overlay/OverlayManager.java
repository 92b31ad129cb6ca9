package com.mathworks.desktop.overlay;

import java.awt.Component;

/*
 * Stand-in for the host desktop framework's overlay library (com.mathworks.desktop.overlay), not
 * served by any registry: popups shown in the layered pane of a window, placed by constraints and
 * dismissed by a click elsewhere.
 */
public interface OverlayManager {
    Overlay addOverlay(Component component, OverlayConstraints constraints);

    void removeOverlay(Overlay overlay);

    /** Removes the popups whose constraints do not allow multiple selection. */
    void removeSingleSelectPopups();

    /** Whether a popup is showing. */
    boolean isPopupShowing();

    /** Removes every popup. */
    void removePopups();

    /** Sizes the overlay to its component's preferred size. */
    void packOverlay(Overlay overlay);

    /** Sizes the overlay that shows this component. */
    void packOverlay(Component component);

    /** Lets the overlay that shows this component stay open on a choice, or not. */
    void setAllowMultiSelect(Component component, boolean allow);
}
