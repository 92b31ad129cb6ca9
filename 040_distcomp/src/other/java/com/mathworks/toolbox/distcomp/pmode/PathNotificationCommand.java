package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

/** Send a notification of a path change (type of notification is required) to its appropriate handling
  * in MATLAB on either labs or in the client.
  */
public class PathNotificationCommand extends MDispatchableCommand {
    /** Set the type of this command, to determine what type of notification it is. */
    private final PathNotificationType fNotificationType;
    /** Store any path data associated with this notification */
    private final byte[] fPathData;

    public static enum PathNotificationType {
        /**
         * Each constant maps to one helper function in dispatch.
         */
        ADDPATH, RMPATH, CD
    }
    
    /** Construct a notification with the given type and data. */
    public PathNotificationCommand(PathNotificationType notificationType, byte[] pathbits) {
        fNotificationType = notificationType;
        fPathData = pathbits;
    }
    
    @Override
    public void dispatch(ReturnGroup returnGroup, Instance instance,
                         SessionService session) {
        PathNotificationCommandResult result = new PathNotificationCommandResult(getSequenceNumber());
        // Send response immediately, so that client isn't blocked while we process the notification.
        returnGroup.returnTo(getSourceProcess(), result);
        
        // Without path data, the acknowledgement is the only effect.
        if (fPathData == null) {
            return;
        }
        
        // Wrap it up and send it off to MATLAB.
        Object[] args = new Object[] { (Object)this };
        
        // MATLAB receives this command object itself and reads the bytes through getPathData.
        final MatlabMCR matlab = MatlabRefStore.getMatlabRef();
        // A type with no case here is acknowledged but otherwise ignored.
        switch (fNotificationType) {
            case ADDPATH:
                matlab.fevalNoOutput(
                        "parallel.internal.pool.WorkerPathHelper.addpath",
                        args);
                break;
            case RMPATH:
                matlab.fevalNoOutput(
                        "parallel.internal.pool.WorkerPathHelper.rmpath",
                        args);
                break;
            case CD:
                matlab.fevalNoOutput(
                        "parallel.internal.pool.WorkerPathHelper.cd",
                        args);
                break;
        }
    }

    /** Get out the raw path data.  For use in the calling method */
    public byte[] getPathData() {
        return fPathData;
    }
    
    /** As this message requires no return, this POJO will always be returned.
      */
    private static class PathNotificationCommandResult extends DefaultFinalReturnMessage {
        
        @SuppressWarnings("hiding")
        private static final long serialVersionUID = -3595044726856431453L;

        protected PathNotificationCommandResult(long originalSequenceNumber) {
            super(originalSequenceNumber);
        }
    }
}
