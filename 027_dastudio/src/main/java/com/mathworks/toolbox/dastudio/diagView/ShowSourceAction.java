/*
 * Action shared by the source column's menu-bar and popup items. Inside a MatlabWorker it reads
 * the viewer object's source flag and writes its opposite. The table itself changes only when
 * setSourceVisib is called on the window, which reads that flag.
 */
package com.mathworks.toolbox.dastudio.diagView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowSourceAction extends AbstractAction
{

        final DiagnosticViewerWindow window;

        ShowSourceAction(DiagnosticViewerWindow w, String label)
        {
           super(label);
           this.window = w;
        }
       
        public void actionPerformed(ActionEvent e) {
        
        MatlabWorker m = new MatlabWorker() {
                public Object construct()
                {
                     boolean state = window.viewerUDD.getsourceVisible();
                     if (!state) {
                              window.viewerUDD.setsourceVisible(true);
                     } else {
                              window.viewerUDD.setsourceVisible(false);
                     }
                     return new Boolean(true);
                }
        };
        m.start();
     
        }
}
