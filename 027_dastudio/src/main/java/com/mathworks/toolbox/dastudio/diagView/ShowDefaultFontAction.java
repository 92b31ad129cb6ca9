/*
 * Menu action for the default size. It checks its own size item and unchecks the other five, so
 * the items act as one choice. It then sets the summary, path and table fonts to 12 point through
 * setFontSize.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowDefaultFontAction extends AbstractAction 
{
        private final DiagnosticViewerWindow window;

        ShowDefaultFontAction(DiagnosticViewerWindow w, String label)
        {
           super(label);
           this.window = w;
        }
       
        public void actionPerformed(ActionEvent e) {
        
        window.defaultFontMenuItem.setSelected(true);
        window.largestFontMenuItem.setSelected(false);
        window.largeFontMenuItem.setSelected(false);
        window.mediumFontMenuItem.setSelected(false);
        window.smallFontMenuItem.setSelected(false);
        window.smallestFontMenuItem.setSelected(false);

        window.setFontSize(12);
        }
}
