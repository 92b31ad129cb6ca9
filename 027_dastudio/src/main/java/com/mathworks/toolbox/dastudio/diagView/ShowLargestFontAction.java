/*
 * Menu action for the largest size. It checks its own item and unchecks the other five size items,
 * then applies 18 point to the summary, path and table through setFontSize.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowLargestFontAction extends AbstractAction
{
  private final DiagnosticViewerWindow window;

  ShowLargestFontAction(DiagnosticViewerWindow w, String label)
  {
    super(label);
    this.window = w;
  }
  
  public void actionPerformed(ActionEvent e)
  {
      window.largestFontMenuItem.setSelected(true);
      window.defaultFontMenuItem.setSelected(false);
      window.largeFontMenuItem.setSelected(false);
      window.mediumFontMenuItem.setSelected(false);
      window.smallFontMenuItem.setSelected(false);
      window.smallestFontMenuItem.setSelected(false);

      window.setFontSize(18);
   }
}
