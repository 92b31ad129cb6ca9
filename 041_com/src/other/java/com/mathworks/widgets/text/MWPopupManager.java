package com.mathworks.widgets.text;

import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.WindowUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.PopupManager;

public class MWPopupManager extends PopupManager {
    
    private MPopup fMPopup;
    
    public MWPopupManager(JTextComponent component) {
        super(component);
    }
    
    /**
     * @param popup popup to be shown below the given rectangle and made visible
     * @param rectangle the underlying rectangle of the text segment the popup refers to
     */
    public void install(JComponent popup, Rectangle rectangle, Placement placement,
       HorizontalBounds bounds, int offsetX, int offsetY) {
        // A previous popup is hidden whenever install is called, including with a null popup.
        if (this.popup != null) {
            if (fMPopup != null) {
                fMPopup.hide();
                fMPopup = null;
            }
        }
        if (popup != null) {


            // Do the placement
            Point position = rectangle.getLocation();
            SwingUtilities.convertPointToScreen(position, textComponent);

            // A 10-pixel buffer is passed on to the bounds computation.
            Dimension buffer = new Dimension(10, 10);
            
            Rectangle placementRect = WindowUtils.computeTextPopupBounds(
                            popup.getPreferredSize(),
                            buffer,
                            position,
                            rectangle.height,
                            WindowUtils.TextPopupLocation.BELOW_PREFERRED);
            // With no bounds the popup is not shown, but it is still recorded below.
            if (placementRect != null) {
                popup.setVisible(true);
                fMPopup = MPopup.getPopup(textComponent, popup, placementRect.x, placementRect.y);
                fMPopup.show();
            }
        }
        this.popup = popup;
    }
    
    /**
     * installer is ignored. fMPopup and the installed popup are cleared after hiding.
     */
    public void uninstall(JComponent installer) {
        if (fMPopup != null) {
            fMPopup.hide();
            fMPopup = null;
        }
        this.popup = null;
    }
}
