/*
 * Action shared by the summary column's menu-bar and popup items. Inside a MatlabWorker it flips
 * the viewer object's summary flag and returns the new value; setSummaryVisib on the window later
 * applies that flag to the table.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowSummaryAction extends AbstractAction
{
        final DiagnosticViewerWindow window;

        ShowSummaryAction(DiagnosticViewerWindow w, String label)
        {
           super(label);
           this.window = w;
        }
       
        public void actionPerformed(ActionEvent e) {		
		MatlabWorker m = new MatlabWorker() {
			public Object construct() {
				boolean state = window.viewerUDD.getsummaryVisible();
				if (!state) {
					window.viewerUDD.setsummaryVisible(true);
				} else {
					window.viewerUDD.setsummaryVisible(false);
				}
				return new Boolean(!state);
			}
		};
		m.start();
		
        }
}
