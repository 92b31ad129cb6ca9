/*
 * Makes each configured button non-opaque, whatever the button count.
 */
package com.mathworks.wizard.ui.components;

import javax.swing.AbstractButton;

final class MacButtonStrategy implements ButtonStrategy {

    @Override
    public void configureButton(final AbstractButton button, final int nButtons) {
        button.setOpaque(false);
    }
}
