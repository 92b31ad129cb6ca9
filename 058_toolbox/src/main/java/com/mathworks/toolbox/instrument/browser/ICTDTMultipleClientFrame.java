package com.mathworks.toolbox.instrument.browser;

import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.Desktop;

import javax.swing.Icon;

/**
 * Extend the DTMultipleClientFrame to provide the ability to
 * control menu items from outside the packages.
 */
 public class ICTDTMultipleClientFrame extends DTMultipleClientFrame{
    public ICTDTMultipleClientFrame(Desktop desktop, String name, Icon icon, DTGroup group, boolean b) {
        // The icon, group and flag arguments are passed on to the superclass.
        super(desktop, name, icon, group, b);
    }
    //Refresh the top menu bar
    public void refreshMenubar(){
        // Exposes updateMenuBar so the desktop can rebuild the menu bar on demand.
        this.updateMenuBar();
    }
}
