/*
 * Contract for a popup's content: its Swing component, focus and close-rejection state, anchoring,
 * info location and disposal.
 */
package com.mathworks.toolbox.coder.nide;

import java.awt.Component;

public interface PopupView {
    boolean isViewFocused();

    boolean isRejectImmediateClose();

    boolean isBoundToAnchor();

    int getAnchorWithinInterval();

    MappedInfoLocation<?> getInfoLocation();

    Component getComponent();

    void dispose();
}
