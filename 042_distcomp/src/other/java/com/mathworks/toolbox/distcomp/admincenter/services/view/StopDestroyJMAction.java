/*
 * Defines a service action that stops or destroys the selected job managers, with the choice fixed
 * by the isDestroy flag at construction. The flag passes into StopDestroyJMRequestCreator, which
 * on each trigger shows a confirmation dialog built from StopJMDialog and StopJMContent. After the
 * dialog returns, it builds either an empty request for a cancel or one stop or destroy request
 * per target. getResourceString supplies the action name, title, summary, note and help anchor for
 * the current mode.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequestCreator;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ResponseHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ServiceAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JComponent;

public class StopDestroyJMAction extends ServiceAction
{
    private static final String HELP_STOP = "AC_STOP_JM";
    private static final String HELP_DESTROY = "AC_DESTROY_JM";
    /**
     * Fixed dialog size in pixels, applied after pack and so replacing the packed size.
     */
    private static final int UI_WIDTH = 400;
    private static final int UI_HEIGHT = 255;

    public StopDestroyJMAction( TargetSource targetSource, String componentName,
                                ResponseHandler responseHandler, ClientMonitor monitor,
                                SubmissionProgressListener progressListener,
                                SystemErrorHandler errorHandler, boolean isDestroy )
    {
        // The action name comes from the same flag that selects the request type, so the label and
        // the effect always match.
        super(getResourceString(JMActionRes.NAME, isDestroy), targetSource,
              componentName, new StopDestroyJMRequestCreator(isDestroy), responseHandler,
              monitor, progressListener, errorHandler);
    }


    /**
     * Keeps the stop-or-destroy choice and turns one trigger of the action into an ActionRequest.
     */
    private static class StopDestroyJMRequestCreator implements ActionRequestCreator
    {
        private final boolean fDestroy;

        StopDestroyJMRequestCreator(boolean isDestroy)
        {
            fDestroy = isDestroy;
        }

        public ActionRequest createActionServiceRequest(
                final ActionEvent actionEvent,
                final ClientMonitor monitor,
                final TargetSource targetSource,
                final SystemErrorHandler errorHandler)
        {
            assert targetSource != null : "targetSource must not be null.";
            assert errorHandler != null : "errorHandler must not be null.";
            assert actionEvent != null : "actionEvent must not be null.";
            assert monitor != null : "monitor must not be null.";
            // The dialog's parent is the frame of the triggering event, and it is also the frame
            // the dialog is centred on.
            final StopJMDialog dialog = new StopJMDialog(MJAbstractAction.getFrame(actionEvent), fDestroy);
            dialog.pack();
            dialog.setSize(UI_WIDTH, UI_HEIGHT);
            dialog.setLocationRelativeTo(MJAbstractAction.getFrame(actionEvent));
            dialog.setVisible(true);

            // The result depends on setVisible returning only once the user has answered, because
            // isCancelled is read straight afterwards.
            if (dialog.isCancelled())
            {
                // Cancelling still returns a request, marked with true and holding no service
                // requests, not null.
                return new ActionRequest(monitor, true, new ArrayList<>(), errorHandler);
            }
            else
            {
                // Snapshots the targets into an array; getTargets is called twice, once for the
                // array size and once for the contents.
                final ServiceInfo[] targets = targetSource.getTargets().toArray(
                        new ServiceInfo[targetSource.getTargets().size()]);
                final ArrayList requests = new ArrayList<>();
                for (final ServiceInfo service : targets)
                {
                    // One request per target job manager, addressed by its service name and host,
                    // with the monitor's base port; fDestroy selects destroy over stop.
                    requests.add(
                            fDestroy
                                    ? JobManagerServiceRequest.createDestroyRequest(service.getServiceName(),
                                    service.getHost(),
                                    monitor.getBaseport())
                                    : JobManagerServiceRequest.createStopRequest(service.getServiceName(),
                                    service.getHost(),
                                    monitor.getBaseport()));
                }
                return new ActionRequest(monitor, false, requests, errorHandler);
            }
        }
    }

    /**
     * Confirmation dialog whose title, help anchor and message follow the same destroy flag, with
     * a shared "proceed" label on the confirm button.
     */
    private static class StopJMDialog extends ServiceDialog<Object>
    {
        protected StopJMDialog(final Frame parentFrame, final boolean isDestroy)
        {
            super(parentFrame, getResourceString(JMActionRes.TITLE, isDestroy),
                    ResourceStatics.sRes.getString("services.dialog.proceed"), getResourceString(JMActionRes.HELP, isDestroy),
                    new StopJMContent(isDestroy));
        }
    }

    /**
     * Dialog body with no input: it only shows the message, so getValue returns null and the
     * confirm button is left unchanged.
     */
    private static class StopJMContent extends StyleGuidePanel implements ServiceDialog.ServiceDialogContent<Object>
    {
        StopJMContent(final boolean isDestroy)
        {
            // The summary, note and proceed question are joined into one HTML label, with blank
            // lines between them.
            addLine(new MJLabel("<html>" + getResourceString(JMActionRes.SUMMARY, isDestroy) +
                    "<br><br>" + getResourceString(JMActionRes.NOTE, isDestroy) +
                    "<br><br>" + ResourceStatics.sRes.getString("services.dialog.proceed.question") +
                    "</html>"));
            addLine(new StyleGuideEmptyPanel(), 8);
        }

        public JComponent getComponent()
        {
            return this;
        }

        public Object getValue()
        {
            return null;
        }

        public void registerOkayButton(final MJButton button)
        {
            // Do nothing.
        }
    }

    /**
     * Keys for the mode-dependent texts; getResourceString picks the stop or destroy variant of
     * each.
     */
    private enum JMActionRes
    {
        HELP, TITLE, SUMMARY, NOTE, NAME;
    }

    /**
     * Maps a key and the destroy flag to a text: HELP returns one of the two help anchor
     * constants, while every other key reads a stop or destroy entry from the shared bundle.
     */
    private static String getResourceString(JMActionRes resource, boolean isDestroy)
    {
        switch (resource)
        {
            case HELP:
                return isDestroy ? HELP_DESTROY : HELP_STOP;
            case NOTE:
                return isDestroy ? ResourceStatics.sRes.getString("services.dialog.destroyjm.note") :
                        ResourceStatics.sRes.getString("services.dialog.stopjm.note");
            case SUMMARY:
                return isDestroy ? ResourceStatics.sRes.getString("services.dialog.destroyjm.summary") :
                        ResourceStatics.sRes.getString("services.dialog.stopjm.summary");
            case TITLE:
                return isDestroy ? ResourceStatics.sRes.getString("services.dialog.destroyjm") :
                        ResourceStatics.sRes.getString("services.dialog.stopjm");
            case NAME:
                return isDestroy ? ResourceStatics.sRes.getString("module.jm.action.destroy") :
                        ResourceStatics.sRes.getString("module.jm.action.stop");
        }
        // Reached only when no case matches; every constant of JMActionRes has a case above.
        return "";
    }
}
