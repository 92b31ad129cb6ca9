package com.mathworks.toolbox.images;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * MagnificationComboBoxListener class listens for events in the MagnificationComboBox.
*/
public class MagnificationComboBoxListener implements PopupMenuListener, ActionListener
{
    private ImageScrollPane fScrollPane;
    public MagnificationComboBoxListener(ImageScrollPane scrollPane) {
        fScrollPane = scrollPane;
    }

    private ImageScrollPane getScrollPane() {
        return fScrollPane;
    }

// PopupMenuListener
    public void popupMenuCanceled(PopupMenuEvent e) {}

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // The event source is cast, so this listener must be attached only to a
        // MagnificationComboBox.
        final MagnificationComboBox magComboBox = (MagnificationComboBox)(e.getSource());
        final int index = magComboBox.getSelectedIndex();
        final int max = magComboBox.getItemCount();
        // If 'Fit to Window' is selected:
        if (index == 0) {
            // Index 0 is "Fit to window". The editor is rewritten last so it shows the computed
            // percentage instead of the item text.
            final double screenPerImagePixel = getScrollPane().findFitMag();
            magComboBox.setMag(screenPerImagePixel);
            getScrollPane().updateView(screenPerImagePixel);
            magComboBox.updateString();
        } else if (0 < index & index < max) { // if an item other than the first is selected.
                // Preset values are also clamped to the combo box minimum before use.
                try {
                    // Get currently selected ratio of screen to image pixel.
                    final double screenPerImagePixel = magComboBox.findMinAllowableMag(magComboBox.getSelectedScreenPerImagePixel(index));
                    magComboBox.setMag(screenPerImagePixel);
                    getScrollPane().updateView(screenPerImagePixel);
                } catch (ArrayIndexOutOfBoundsException aEx) {
                    // may happen if magComboBox with no items, i.e. empty popup is selected.
                    // Do nothing.
            }
        } else { // selected index is -1, i.e. edited, or keyed in.
            // Index -1 means the text was typed rather than picked from the list.
            parseEditBox(magComboBox);
        }
    }

    /**
     * If action is to indicate an "Edited" value then the value is parsed.
     *
     * @param event Information about the selection event which triggered the
     *              update.
     */
    public void actionPerformed(ActionEvent event) {
        final MagnificationComboBox magComboBox = (MagnificationComboBox)(event.getSource());
        // "comboBoxEdited" is the action command Swing sends when the editor's text is committed.
        if ("comboBoxEdited".equals(event.getActionCommand())) {
            parseEditBox(magComboBox);
        }
    }

    /**
     * The view changes only when the parsed value differs exactly from the current one. Otherwise
     * the text is normalized, so typing "50" at 0.5 shows "50%".
     */
    private void parseEditBox(MagnificationComboBox magComboBox) {
        // Parse the string.
        final double currentMag = magComboBox.findMagnification();

        // Check if the string has been changed.
        if (currentMag != magComboBox.getMag()) {
            // Change the image mag. and update the combo box string.
            magComboBox.setMag(currentMag);
            getScrollPane().updateView(currentMag);
        } else { // string dropped or keyed in, but not changed - make sure it is of standard format.
            magComboBox.updateString();
        }
    }
}
