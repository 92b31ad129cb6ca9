/*
 * Menu action for the smallest size. It checks its own item and unchecks the other five size
 * items, so only one stays checked, then applies 6 point to the summary, path and table fonts.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowSmallestFontAction extends AbstractAction
{
        private final DiagnosticViewerWindow window;

        ShowSmallestFontAction(DiagnosticViewerWindow w, String label)
        {
           super(label);
           this.window = w;
        }
       
        public void actionPerformed(ActionEvent e) {
        
        window.smallestFontMenuItem.setSelected(true);
        window.defaultFontMenuItem.setSelected(false);
        window.largestFontMenuItem.setSelected(false);
        window.largeFontMenuItem.setSelected(false);
        window.mediumFontMenuItem.setSelected(false);
        window.smallFontMenuItem.setSelected(false);
       
        window.setFontSize(6);

        }
}
