/*
 * Builds a service action whose request comes from asking the user for a job manager name and host
 * in a dialog. The parent ServiceAction receives a fixed creator; when the action fires, the
 * creator shows the dialog, then reads its values. It wraps at most one start request, plus
 * whether the user cancelled, in an ActionRequest for the given client.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequestCreator;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ResponseHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ServiceAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

public class StartJMAction extends ServiceAction {

   public StartJMAction(final String label,
                        final TargetSource targetSource,
                        final String successMessage,
                        final ResponseHandler responseHandler,
                        final ClientMonitor clientMonitor,
                        final SubmissionProgressListener progressListener,
                        final SystemErrorHandler sysErrorHandler) {
      // The request creator is fixed here, so callers choose only the label, targets, messages,
      // listener and handlers.
      super(label,
            targetSource,
            successMessage,
            new StartJMActionRequestCreator(),
            responseHandler,
            clientMonitor,
            progressListener,
            sysErrorHandler);
   }

   private static class StartJMActionRequestCreator implements ActionRequestCreator {
      public ActionRequest createActionServiceRequest(final ActionEvent event,
                                                      final ClientMonitor jmClient,
                                                      final TargetSource targetSource,
                                                      final SystemErrorHandler sysErrorHandler) {
         final StartJMDialog dialog = new StartJMDialog(MJAbstractAction.getFrame(event), jmClient, targetSource);

         dialog.pack();
         dialog.setLocationRelativeTo(dialog.getOwner());
         // The values are read right after this call, so this code assumes show returns only once
         // the dialog has been dismissed.
         dialog.show();

         // Get the values from the dialog box...
         final Collection reqs = new ArrayList<>();
         // On cancel the list stays empty and only the cancelled flag tells the ActionRequest that
         // nothing is to be started.
         if(!dialog.isCancelled()) {
            final Object[] values = dialog.getValue();
            // The value array is positional: index 0 must hold the name String and index 1 the
            // Host, or these casts throw ClassCastException.
            final String jmName = (String)values[0];
            final Host jmHost = (Host)values[1];

            reqs.add(JobManagerServiceRequest.createStartRequest(jmName, jmHost));
         }

         // The client passed in by the caller, not one from the target source, is the one the
         // request is built for.
         return new ActionRequest(jmClient, dialog.isCancelled(), reqs, sysErrorHandler);
      }
   }
}
