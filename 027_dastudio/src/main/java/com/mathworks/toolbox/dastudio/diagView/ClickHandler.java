/*
 * Turns mouse clicks on the diagnostic table into calls on the viewer object: a single click
 * reports the selected row and a double click asks to open it, each call made inside a
 * MatlabWorker.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickHandler extends MouseAdapter 
{
     final DiagnosticViewerWindow window;

     
     ClickHandler(final DiagnosticViewerWindow w) 
     {
         this.window = w;
     }
    
     public void mouseClicked(MouseEvent e) 
     {
         int clicks;
         clicks = e.getClickCount();

         // Counts above two are ignored. In both branches the row is 1-based: table row 0 is sent
         // as 1, and no selection is sent as 0.
         if ( clicks == 1) {
             final int row = window.viewerTable.getSelectedRow()+1;
             if (row >= 0) 
             {
			    MatlabWorker mw = new MatlabWorker() {
					public Object construct() {
						window.viewerUDD.setrowSelected(row);
						return new Boolean(true);
					}
				};
				mw.start();
             } 
         } else if (clicks == 2) {
            final int row = window.viewerTable.getSelectedRow()+1;
            MatlabWorker mw = new MatlabWorker() {
					public Object construct() {
						window.viewerUDD.setrowOpen(row);
						return new Boolean(true);
					}
            };
            mw.start();
        }
    }
}
