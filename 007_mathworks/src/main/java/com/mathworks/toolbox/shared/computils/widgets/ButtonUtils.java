/*
 * Builds a Swing button whose click runs a caller-supplied Runnable, by wrapping the Runnable in a
 * private action that also carries the button label.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

public class ButtonUtils {

    public static JButton createButtonFromAction(final Runnable action,
                                                 final String name,
                                                 final String identifier)
    {
        final JButton button = new MJButton();
        // The action supplies the visible label; the identifier only becomes the component name,
        // kept separate from the text the user sees.
        button.setAction(new DefaultButtonAction(name, action));
        button.setName(identifier);
        // Set after setAction, so the button ends up with no tooltip whatever the action may have
        // supplied.
        button.setToolTipText(null);
        return button;
    }

    private static class DefaultButtonAction extends MJAbstractAction {

        private final Runnable fRunnable;

        DefaultButtonAction(final String label, final Runnable runnable) {
            super(label);
            fRunnable = runnable;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            fRunnable.run();
        }
    }
}
