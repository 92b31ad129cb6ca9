/*
 * Default button setup: sets the mnemonic, and makes buttons with an empty border non-opaque so
 * the background behind them shows through.
 */
package com.mathworks.wizard.ui.components;

import javax.swing.AbstractButton;
import javax.swing.border.EmptyBorder;

final class DefaultButtonStrategy implements ButtonStrategy {
    public void configureButton(final AbstractButton button, final int mnemonic) {
        if (button.getBorder() instanceof EmptyBorder) {
            button.setOpaque(false);
        }
        button.setMnemonic(mnemonic);
    }
}
