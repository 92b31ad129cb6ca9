/*
 * Action shared by the menu-bar and popup items for the reported column. Inside a MatlabWorker it
 * reads the viewer object's report flag and writes the opposite value. The table changes only when
 * setReportedVisib is called on the window, which reads that same flag.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowReportAction extends AbstractAction
{

        final DiagnosticViewerWindow window;

        ShowReportAction(DiagnosticViewerWindow w, String label)
        {
           super(label);
           this.window = w;
        }
       
        public void actionPerformed(ActionEvent e) {

                    MatlabWorker m = new MatlabWorker() {
                            public Object construct()
                            {
                                boolean state = window.viewerUDD.getreportVisible();
                                if (!state) {
                                    window.viewerUDD.setreportVisible(true);
                                } else {
                                    window.viewerUDD.setreportVisible(false);
                                }
                                return new Boolean(true);
                            }
                    };
                    m.start();
        }
}
