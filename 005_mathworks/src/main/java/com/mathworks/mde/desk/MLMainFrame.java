/*
 * Main desktop frame that adds a start button on the west side of the south panel when that panel
 * exists, plus a shortcuts toolbar. It keeps a MATLAB status message that comes back whenever the
 * status bar text goes blank: setMatlabStatusText records and shows it, setStatusText(null) falls
 * back to it, and StatusTextListener, attached by setStatusBar, triggers that fallback.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mlwidgets.shortcuts.ShortcutsToolbar;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The MATLAB main frame class.
 *
 */
public class MLMainFrame extends MLMultipleClientFrame
{
    /**
     * Message shown when no other status text is set; the constructor starts it as the
     * waiting-for-MATLAB string.
     */
    private String fMatlabStatusText;
    private PropertyChangeListener fStatusTextListener;

    public MLMainFrame(Desktop desktop,
                       String iconPath)
    {
        super(desktop, iconPath, null, null, true);
        if (fSouthPanel != null)
        {
            fSouthPanel.add(new MatlabStartButton(), BorderLayout.WEST);
        }
        getToolBarContainer().addToolBar(
                new ShortcutsToolbar(ShortcutUtils.getDefaultToolbarCategoryName()),
                MLDesktop.sMLRes.getString("menuitem.ShortcutsToolBar"));
        setMatlabStatusText(MLDesktop.sMLRes.getString("status.WaitingForMATLAB"));
    }

    void setMatlabStatusText(String matlabStatusText)
    {
        // Compares references, so a different String with equal text still updates the bar.
        if (fMatlabStatusText != matlabStatusText)
        {
            fMatlabStatusText = matlabStatusText;
            super.setStatusText(matlabStatusText);
        }
    }

    public void setStatusText(String text)
    {
        if (text == null)
        {
            super.setStatusText(fMatlabStatusText);
        }
        else
        {
            super.setStatusText(text);
        }
    }

    public void setStatusBar(MJStatusBar statusBar)
    {
        // Moves the listener from the old bar to the new one only when the bar actually changes;
        // the listener is created once and then reused.
        boolean changed = (fStatusBar != statusBar);

        if (changed && (fStatusBar != null) && (fStatusTextListener != null))
        {
            fStatusBar.removeTextPropertyListener(fStatusTextListener);
        }
        super.setStatusBar(statusBar);
        if (changed && (statusBar != null))
        {
            if (fStatusTextListener == null)
            {
                fStatusTextListener = new StatusTextListener();
            }
            statusBar.addTextPropertyListener(fStatusTextListener);
        }
    }

    class StatusTextListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            String text = (String)evt.getNewValue();

            // Restores the MATLAB message when the bar's text becomes blank, unless that message
            // is itself blank.
            if (MJStatusBar.isBlank(text) && !MJStatusBar.isBlank(fMatlabStatusText))
            {
                setStatusText(null);
            }
        }
    }
}
