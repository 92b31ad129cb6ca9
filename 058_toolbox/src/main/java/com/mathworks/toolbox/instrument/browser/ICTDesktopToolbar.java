/*
 * Builds the browser's toolbar: populate adds the desktop's print and hardware-scan actions to the
 * west box, split by a separator, and the constructor then styles both resulting buttons with an
 * icon, tooltip and fixed size.
 */
package com.mathworks.toolbox.instrument.browser;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTToolBar;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Dimension;

import javax.swing.ImageIcon;

/**
 * Renders ICT spefic toolbar buttons.
 * 
 */
public class ICTDesktopToolbar extends DTToolBar{
    MJButton fPrintButton;
    MJButton fScanAllButton;
    private static final ImageIcon scanImage = CommonIcon.REFRESH.getIcon();
    private static final ImageIcon printIcon = CommonIcon.PRINT.getIcon();

    public ICTDesktopToolbar(Desktop desktop, DTFrame frame) {
        super(desktop, frame);
        // setupToolbarButton dereferences its argument, so both buttons must already have been
        // assigned by populate at this point.
        setupToolbarButton(fPrintButton,printIcon,"Print");
        setupToolbarButton(fScanAllButton,scanImage,"Scan For All Hardware");
    }

    protected void populate(){
        // The cast requires this toolbar's desktop to be an ICTBrowserDesktop, which owns the two
        // public actions used here.
        ICTBrowserDesktop fICTDesktop = ((ICTBrowserDesktop)fDesktop);
        fPrintButton = addTo(fWestBox, fICTDesktop.fPrintAction);
        addSeparatorTo(fWestBox);
        fScanAllButton = addTo(fWestBox, fICTDesktop.fScanHWAction);
    }
    private void setupToolbarButton( MJButton component, ImageIcon icon,String tip){
        // Set icon and tooltip.
        component.setIcon(icon);
        component.setToolTipText(tip);
        component.setFlyOverAppearance(true);
        component.setFocusTraversable(false);
        // Clearing the text leaves only the icon, so the tooltip carries the label.
        component.setText("");

        // Equal preferred, minimum and maximum sizes of 30 by 22 keep the layout from stretching
        // or shrinking the button.
        component.setPreferredSize(new Dimension(30,22));
        component.setMinimumSize(new Dimension(30,22));
        component.setMaximumSize(new Dimension(30,22));

    }

}
