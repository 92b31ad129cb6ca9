/*
 * Handles the colormap editor's button commands. OK and Apply send the model's colors to MATLAB
 * and then apply the text typed into the Cmin and Cmax fields. OK and Cancel close the frame, and
 * Help opens the editor's help.
 */
package com.mathworks.page.cmapeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelListener implements ActionListener
{
   CMEditor editor;
   CMEditFrame frame;
   public PanelListener(CMEditFrame f)
   {
      super();
      frame = f;
   }
      
   public void setEditor(CMEditor aEditor)
   {
       editor = aEditor;
   }   
          
      
   public void dispose()
   {
      editor = null;
      frame = null;
   }
      
   /**
    * OK and Apply need setEditor to have been called first. After dispose, only Help still works,
    * because editor and frame are then null.
    */
   public void actionPerformed(ActionEvent evt)
   {   
      // Action commands other than these four are ignored.
      if(evt.getActionCommand().equals("OK"))
      {
         editor.getModel().sendMatlabUpdate();
         frame.processCminText();
         frame.processCmaxText();
         frame.close();
      }                           
      else if(evt.getActionCommand().equals("Cancel"))
         frame.close();
      else if(evt.getActionCommand().equals("Apply"))
      {
         editor.getModel().sendMatlabUpdate();
         frame.processCminText();
         frame.processCmaxText();
      }
      else if(evt.getActionCommand().equals("Help"))
      {
         CMEditFrame.displayCmapEditorHelp();
      }
   }


}
