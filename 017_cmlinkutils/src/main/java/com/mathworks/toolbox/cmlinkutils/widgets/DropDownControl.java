/*
 * A button named "DropDown" that, when pressed, builds a popup from the given menu items and shows
 * it just below itself with the right edges aligned. Action listeners already present are removed
 * first, so only this one reacts to a press.
 */
package com.mathworks.toolbox.cmlinkutils.widgets;

import com.mathworks.widgets.DropdownButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DropDownControl extends DropdownButton {
    public static final String NAME = "DropDown";

    public DropDownControl(final Collection<JMenuItem> items) {
        setName(NAME);
        for (final ActionListener listener : getActionListeners()) {
            removeActionListener(listener);
        }
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // A new popup is built on every press from the collection's current items, so
                // later changes to the collection appear on the next press.
                final JPopupMenu popup = new ButtonPopup(items);
                // The x offset lines up the right edges: a 30px button and a 120px popup give x =
                // -90.
                popup.show(DropDownControl.this,
                     -popup.getPreferredSize().width + DropDownControl.this.getWidth(),
                     DropDownControl.this.getHeight());
            }
        });
    }

    private static class ButtonPopup extends JPopupMenu {
        private ButtonPopup(final Collection<JMenuItem> items) {
            for (final JMenuItem item : items) {
                add(item);
            }
        }
    }
}
