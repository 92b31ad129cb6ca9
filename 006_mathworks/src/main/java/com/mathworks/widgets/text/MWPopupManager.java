package com.mathworks.widgets.text;

import com.mathworks.mwswing.MPopup;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.PopupManager;

/*
 * Popup manager which shows popups through MPopup.
 */
public class MWPopupManager extends PopupManager {

    // MPopup encapsulating displayed popup
    private MPopup fMPopup;

    public MWPopupManager(final JTextComponent component) {
        super(component);
    }

    /*
     * Show the popup at bounds computed relative to the given rectangle,
     * shifted by the given offsets.
     */
    public void install(final JComponent component,
                        final Rectangle rectangle,
                        final Placement verticalPlacement,
                        final HorizontalBounds horizontalBounds,
                        final int offset,
                        final int offsetY) {
        // A popup already showing is hidden before the new one is shown, or when none is.
        if (popup != null && fMPopup != null) {
            fMPopup.hide();
            fMPopup = null;
        }
        // Calculate initial proposed popup position
        if (component != null) {
            // These bounds are in textComponent coordinates. A null result shows nothing, yet the
            // component is still recorded below.
            Rectangle bounds = computeBounds(component, textComponent,
                                             rectangle, verticalPlacement, horizontalBounds);

            if (bounds != null) {
                // Convert to screen co-ordinates
                Point pt = bounds.getLocation();
                SwingUtilities.convertPointToScreen(pt, textComponent);
                bounds.setLocation(pt);
                // Each origin shifts by its offset and the size shrinks by the same amount, so the
                // far edge stays put. Example: x=100, width=200, offset=5 gives x=105, width=195,
                // and the right edge stays at 300.
                bounds.x += offset;
                bounds.y += offsetY;
                bounds.width -= offset;
                bounds.height -= offsetY;

                    // Pass popup to manager
                    component.setVisible(true);
                    fMPopup = MPopup.getPopup(textComponent, component, bounds.x, bounds.y);
                    fMPopup.show();

            }
        }
        // Recorded even when component or bounds are null.
        popup = component;
    }

    /**
     * Hides the current MPopup whatever argument is passed, and clears it and the popup field.
     */
    public void uninstall(final JComponent popup) {
        if (fMPopup != null) {
            fMPopup.hide();
            fMPopup = null;
        }
        this.popup = null;
    }

}
