package com.mathworks.page.cmapeditor;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
 * Closes the colormap editor frame when its window is closing
 */
class WindowHandler extends WindowAdapter
{
   public void windowClosing(WindowEvent evt)
   {
      Window w = evt.getWindow();
      // Only a CMEditFrame is closed. Other windows get no action.
      if (w instanceof CMEditFrame)
      {
         ((CMEditFrame) w).close();
      }
   }
}
