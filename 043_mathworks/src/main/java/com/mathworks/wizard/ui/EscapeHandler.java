/*
 * Contract for binding the Escape key on a window's root pane container.
 */
package com.mathworks.wizard.ui;

import java.awt.Window;

import javax.swing.RootPaneContainer;

interface EscapeHandler {

    void setUpEscapeKey(RootPaneContainer container, Window window);

}
