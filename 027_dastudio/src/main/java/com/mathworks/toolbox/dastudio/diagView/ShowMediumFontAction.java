/*
 * Menu action for the medium size. It checks its own item and unchecks the other five size items,
 * then applies 12 point, the same size the default action uses, to the summary, path and table
 * fonts.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowMediumFontAction extends AbstractAction
{
    private final DiagnosticViewerWindow window;
    
    ShowMediumFontAction(DiagnosticViewerWindow w, String label)
    {
        super(label);
        this.window = w;
    }
       
        public void actionPerformed(ActionEvent e) {
        
        window.mediumFontMenuItem.setSelected(true);
        window.defaultFontMenuItem.setSelected(false);
        window.largestFontMenuItem.setSelected(false);
        window.largeFontMenuItem.setSelected(false);
        window.smallFontMenuItem.setSelected(false);
        window.smallestFontMenuItem.setSelected(false);
        
        window.setFontSize(12);
        }
}
