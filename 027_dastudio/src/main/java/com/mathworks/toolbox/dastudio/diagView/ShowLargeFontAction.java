/*
 * Menu action for the large size. It checks its own item and unchecks the other five size items,
 * then applies 16 point to the summary, path and table fonts through setFontSize.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowLargeFontAction extends AbstractAction
{
        private final DiagnosticViewerWindow window;

    ShowLargeFontAction(DiagnosticViewerWindow w, String label)
    {
        super(label);
        this.window = w;
    }
       
    public void actionPerformed(ActionEvent e)
    {
        window.largeFontMenuItem.setSelected(true);
        window.defaultFontMenuItem.setSelected(false);
        window.largestFontMenuItem.setSelected(false);
        window.mediumFontMenuItem.setSelected(false);
        window.smallFontMenuItem.setSelected(false);
        window.smallestFontMenuItem.setSelected(false);
        
        window.setFontSize(16);
    }
 }
