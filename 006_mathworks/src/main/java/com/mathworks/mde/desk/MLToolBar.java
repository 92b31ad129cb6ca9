/*
 * Builds the desktop toolbar from actions owned by MLDesktop and DTMenuBar. The cut, copy, paste,
 * undo and redo buttons are kept in inherited fields. Only the main frame gets the launch buttons,
 * the help button, the current-folder panel and the optional status image. dispose saves the
 * folder panel's history before handing off to the superclass.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlwidgets.MatlabStatusImage;
import com.mathworks.mlwidgets.cwd.CwdDisplayPanel;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTToolBar;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;

import javax.swing.Box;

/**
 * MLToolBar
 */
public class MLToolBar extends DTToolBar
{
    private static final String SHOW_STATUS_IMAGE = "ShowStatusImage";
    
    private CwdDisplayPanel     fCwdDisplayPanel;


    public MLToolBar(Desktop desktop, DTFrame frame)
    {
        super(desktop, frame);
    }
    
    protected void populate()
    {
        // This local variable hides the inherited field so that the MLDesktop getters can be
        // reached without repeating the cast.
        MLDesktop fDesktop = (MLDesktop) super.fDesktop;
        
        addTo(fWestBox, fDesktop.getNewMFileAction());
        addTo(fWestBox, fDesktop.getOpenAction());

        addSeparatorTo(fWestBox);

        // The returned buttons go into inherited fields, which the superclass presumably uses to
        // reach these buttons later.
        fCutButton = addTo(fWestBox, DTMenuBar.sCutAction);
        fCopyButton = addTo(fWestBox, DTMenuBar.sCopyAction);
        fPasteButton = addTo(fWestBox, DTMenuBar.sPasteAction);
        fUndoButton = addTo(fWestBox, DTMenuBar.sUndoAction);
        fRedoButton = addTo(fWestBox, DTMenuBar.sRedoAction);

        addSeparatorTo(fWestBox);

        // Frames that are not the main frame stop at the edit buttons. They never create
        // fCwdDisplayPanel, so that field stays null for them.
        if (fFrame.isMainFrame()) {
            addTo(fWestBox, fDesktop.getLaunchSimulinkAction());
            addTo(fWestBox, fDesktop.getLaunchGuideAction());
            addTo(fWestBox, fDesktop.getLaunchProfilerAction());

            addSeparatorTo(fWestBox);

            addTo(fWestBox, fDesktop.getShowHelpAction());

            addSeparatorTo(fWestBox);

            Box box = Box.createHorizontalBox();
            fCwdDisplayPanel = new CwdDisplayPanel(true);
            fCwdDisplayPanel.setFloatable(false);
            box.add(fCwdDisplayPanel);
            box.add(Box.createHorizontalGlue());
            add(box, BorderLayout.CENTER);
            // The preference key is "General" + "ShowStatusImage", which is
            // "GeneralShowStatusImage". When the preference is missing it defaults to false, and
            // the status image is left out.
            if (Prefs.getBooleanPref("General" + SHOW_STATUS_IMAGE, false)) {
                MatlabStatusImage matlabStatusImage = new MatlabStatusImage();
                fEastBox.add(matlabStatusImage);
                fEastBox.add(Box.createHorizontalStrut(4));
            }
        }
    }
    
    protected void dispose()
    {
        // The null check covers frames that are not the main frame. The history is saved before
        // super.dispose() tears the toolbar down.
        if (fCwdDisplayPanel != null) {
            fCwdDisplayPanel.getCwdDisplay().saveCwdHistory();
        }
        
        super.dispose();
    }
}
