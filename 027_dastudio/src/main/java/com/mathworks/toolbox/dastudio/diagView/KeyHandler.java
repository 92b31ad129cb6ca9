/*
 * After any key is released on the table, reports the selected row to the viewer object, as a
 * single click does. Keyboard navigation therefore updates the selection there too; the row is
 * 1-based, and 0 when nothing is selected.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyHandler extends KeyAdapter 
{
        final DiagnosticViewerWindow window;

        KeyHandler(DiagnosticViewerWindow w) 
        {
           this.window = w;
        }
       
        public void keyReleased(KeyEvent e) {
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
        }
}
