/*
 * Builds popup containers from a show callback, a component to exclude, and an owner window.
 */
package com.mathworks.toolbox.coder.nide;

import java.awt.Component;
import java.awt.Window;

public interface PopupContainerFactory {
    PopupContainer createPopupContainer(final Runnable onShowCallback,
                                        final Component excludedComponent,
                                        final Window ownerWindow);
}
