/*
 * Menu action for the small size. It checks its own item and unchecks the other five size items,
 * so only one stays checked, then applies 9 point to the summary, path and table fonts.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowSmallFontAction extends AbstractAction
{
        private final DiagnosticViewerWindow window;

        ShowSmallFontAction(DiagnosticViewerWindow w, String label)
        {
           super(label);
           this.window = w;
        }
       
        public void actionPerformed(ActionEvent e) {
        
        window.smallFontMenuItem.setSelected(true);
        window.defaultFontMenuItem.setSelected(false);
        window.largestFontMenuItem.setSelected(false);
        window.largeFontMenuItem.setSelected(false);
        window.mediumFontMenuItem.setSelected(false);
        window.smallestFontMenuItem.setSelected(false);
       
        window.setFontSize(9);
        }
}
