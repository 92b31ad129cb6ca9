package com.mathworks.bde.components.pagesetup;

import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.mwswing.MJToolBar;

/**
 * Toolbar for the Diagram Print Setup.
 */
public class PageSetupToolbar extends MJToolBar {
    /** 
     * Toolbar for PageSetupPanel which contains Reset and Print actions.
     * 
     * @param context BDE AppContext
     * @param pageSetupPanel the panel which contains Page Annotations and Diagram Options tab
     */
    public PageSetupToolbar(BDEAppContext context, PageSetupPanel pageSetupPanel){
        layoutPanel(context, pageSetupPanel);
    }

    /**
     * The layout of the print setup window
     * @param ctxt The BDE AppContext
     * @param tab The panel which contains Page Annotations and Diagram Options tab
     */
    private void layoutPanel(BDEAppContext ctxt, PageSetupPanel tab) {
        // Both actions work on the same panel, and the print utility reads the panel's shared
        // preferences instance.
        add(new ResetAction(tab));
        add(new PageSetupPrintAction(tab, ctxt,
                                     new CurrentViewPrintUtil(ctxt, tab.getDiagramPrintPreferences())));
    }

}
