package com.mathworks.bde.components.pagesetup;

import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.bde.actions.PrintAction;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The PrintAction acts as a controler in invoking the Printing process (MVC).
 * The PrintAction calls the PrintUtil to do the printing.
 *
 */
public class PageSetupPrintAction extends PrintAction  {

   /** Pointer to PageSetupPanel */
   private PageSetupPanel pageSetupPanel = null;

   /**
    * PageSetupPrintAction invokes PrintUtil class and interact with PageSetupPanel.
    *
    * @param appContext The BDE Application Context
    * @param currentViewUtil The printUtil which prints either currentDiagram or ActiveModel
    * @param pageSetupPanel Pointer to PageSetupPanel
    */
   public PageSetupPrintAction(PageSetupPanel pageSetupPanel,
                               BDEAppContext appContext,
                               PrintUtil currentViewUtil) {
      super(appContext, currentViewUtil);
      this.pageSetupPanel = pageSetupPanel;
      // If the panel is not yet inside a window, windowForComponent returns null and the parent
      // frame is null.
      this.setParentFrame(getFrame(pageSetupPanel));
   }

   /**
    * Saves the print preferences, prints and closes the setup dialog.
    * @param e Action Event
    */
   public void actionPerformed(ActionEvent e) { 
      //Save Print Preferences from Page Annotation and Diagram Options tabs.
      pageSetupPanel.savePrintPreferencesInObject();
      // Preferences are saved first so printing uses the current tab values. The dialog closes
      // only after printing returns.
      super.actionPerformed(e);
      pageSetupPanel.disposeDialog();
   }

    /** 
     * Returns the frame in which the component is housed.
     * 
     * @param component The owner component
     */
   public MJFrame getFrame(JComponent component)
   {
       Window w = SwingUtilities.windowForComponent(component);

       if (w instanceof MJDialog)
       {
           // Assumes the dialog's owner is an MJFrame; any other owner would fail this cast.
           return (MJFrame) ((MJDialog)w).getOwner();
       }
       else
       {
           return (MJFrame)w;
       }
   }

}
