/*
 * Action shared by the menu-bar and popup items for the message column. Inside a MatlabWorker it
 * reads the viewer object's message flag and writes the opposite value. The table changes only
 * when setMessageVisib is called on the window, which reads that same flag.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowMessageAction extends AbstractAction
{

        final DiagnosticViewerWindow window;

        ShowMessageAction(DiagnosticViewerWindow w, String label)
        {
           super(label);
           this.window = w;
        }
       
        public void actionPerformed(ActionEvent e) {
                MatlabWorker m = new MatlabWorker()
                {
                        public Object construct()
                        {
                                boolean state = window.viewerUDD.getmessageVisible();
                                if (!state) {
                                    window.viewerUDD.setmessageVisible(true);
                                } else {
                                    window.viewerUDD.setmessageVisible(false);
                                }
                                return new Boolean(true);
                        }
                };
                m.start();
         }
}
