package com.mathworks.toolbox.mdldisc;

import com.mathworks.jmi.CompletionObserver;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
  * Main objective of this class is to ensure that the GUI and model window are laid out
  * side by side, and that both closing and opening of this window will layout properly.
  * <p>Layout of windows is handled by some matlab built in scripts.
  */
public class LayoutManager extends WindowAdapter implements CompletionObserver
{
    private MdlDiscWindow parentWindow = null;
    
    public LayoutManager(MdlDiscWindow parentWindow)
    {
        this.parentWindow = parentWindow;
    }
    
    /**
      * Closes the temporary system, if any, and restores the layout of the model window
      */
    public void restoreModelWindows(int modelDirtyType) // 0 = not dirty, 1 dirty
    {
        // The temporary system is closed before the layout restore. The restore is skipped for a
        // null or empty system name. modelDirtyType is passed on to MATLAB: 0 for clean, 1 for
        // dirty.
        String sName = parentWindow.mdlDiscTree.getSysName();
        String tName = parentWindow.mdlDiscTree.getTempSysName();
        String lName = parentWindow.mdlDiscTree.libName;
        
        if (tName != null)
            MdlDisc.runMatlabCommand("bdclose", new Object[]{tName}, 0, this);
        if (sName != null && !sName.equals(""))
            MdlDisc.runMatlabCommand("layout_disc_window", new Object[]{sName, "restore", new Integer(modelDirtyType)}, 0, this);
    }

    /**
      * Lays out the model window next to this GUI and selects the root of the tree
      */
    public void layoutModelWindow()
    {
        String sName = parentWindow.mdlDiscTree.getSysName();
        // With no system loaded, the MATLAB layout is skipped but focus and root selection still
        // happen.
        if (sName != null)
        {
            int[] pos = getWindowPositions();
            MdlDisc.runMatlabCommand("layout_disc_window", new Object[]{sName, "layout", new Integer(pos[0]), new Integer(pos[1]), new Integer(pos[2]), new Integer(pos[3])}, 0, this);
        }
        parentWindow.requestFocus();    // return input focus to this GUI
        parentWindow.mdlDiscTree.setSelectionRow(0);
        parentWindow.mdlDiscTree.requestFocus();
    }
   
    /** Implements the {@link WindowAdapter#windowClosing(WindowEvent)} for this window
      * <p>
      * Cleans up this window, unlocks the matlab library and restores the model window layout
      */
    public void windowClosing(WindowEvent e)
    {
        // The dirty state is read from the tree before cleanUp resets it.
        parentWindow.setVisible(false);
        MdlDisc.warnDirtyConf();
        
        // first fetch dirty bit -- is there anything configurable ? If yes -- mark dirty
        int saveModel = 0;
        if (parentWindow.mdlDiscTree.getSysName() != null) 
            if (((DynamicDiscNode)parentWindow.mdlDiscTree.getModel().getRoot()).hasConfigurable())
                saveModel = 1; // dirty
        
        // then reset tree and unlock the library
        parentWindow.cleanUp();
        // The anonymous observer only sets the completion flag.
        MdlDisc.runMatlabCommand("munlock slmdldiscui;clear slmdldiscui;", null, 0, new CompletionObserver()    
            {
                public void completed(int arg1, Object arg2)
                {
                MdlDisc.setCompleted(true);
                }
            });
        restoreModelWindows(saveModel);
        
        parentWindow.dispose();
    }

    /**
      * Implements the {@link WindowAdapter#windowOpened(WindowEvent)} for this window
      */
    public void windowOpened(WindowEvent e)
    {
        layoutModelWindow();
    }

    public void completed(int action, Object returnValue)
    {
        MdlDisc.setCompleted(true);
    }
    
    // Internal methods
    private int[] getWindowPositions()
    {
        // Worked example for a 1440x900 screen: the margin is 40. The inner area is 1360x820. The
        // result is {720, 40, 680, 574}, which is the right half, 70% high, at the top margin.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int w, h, x;
        
        x = d.width/36;
        d.setSize(d.width - 2*x, d.height - 2*x);
        x = x + ((d.width*50/100));
        w = d.width*50/100;
        h = d.height*70/100;
        int y = x - ((d.width*50/100));

        int retVal[] = new int[4];
        retVal[0] = x;
        retVal[1] = y;
        retVal[2] = w;
        retVal[3] = h;
        
        return retVal;
    }
}
