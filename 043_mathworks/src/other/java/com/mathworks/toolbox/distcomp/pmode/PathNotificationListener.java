package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.util.PathNotificationGateway;

/**
 * Listens to PathNotificationGateway and send the command over to labs.
 */
class PathNotificationListener implements PathNotificationGateway.Listener {

    /**
     * Guarded by this object's lock. Because of this flag, the listener is added to the gateway at
     * most once, however often register is called.
     */
    boolean fRegistered = false;
    OutputGroup fOutputGroup;

    /**
     * Creates a listener that will forward path notification events to labs through the given
     * OutputGroup.
     * @param outputGroup The OutputGroup that should be used to send events to.
     */
    PathNotificationListener(OutputGroup outputGroup) {
        fOutputGroup = outputGroup;
    }

    synchronized void register() {
        if (!fRegistered) {
            PathNotificationGateway.addListener(this);
            fRegistered = true;
        }
    }

    /**
     * Calling this when not registered does nothing.
     */
    synchronized void unregister() {
        if (fRegistered) {
            PathNotificationGateway.removeListener(this);
            fRegistered = false;
        }
    }

    // --------------------------------------------------------------------------------------------
    // PathNotificationGateway.Listener overridden methods
    // --------------------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public void addpath(String[] a, String where) {
        // Each gateway event becomes one command, sent to every process in the output group.
        sendCommand(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.ADDPATH, a, where));
    }

    /**
     * {@inheritDoc}
     */
    public void rmpath(String[] a) {
        sendCommand(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.RMPATH, a));
    }

    /**
     * {@inheritDoc}
     */
    public void cd(String x) {
        sendCommand(new PathNotificationCommand(PathNotificationCommand.PathNotificationType.CD, x));
    }

    /**
     * {@inheritDoc}
     */
    public void clear(String[] a) {
        // Clear events are sent as a separate command type, not as a PathNotificationCommand.
        sendCommand(new ClearNotificationCommand(a));
    }

    private void sendCommand(MCommand c) {
        fOutputGroup.sendToAll(c);
    }
}
