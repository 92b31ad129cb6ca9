/*
 * Carries a path change (add path, remove path or change folder) to a worker. On dispatch it first
 * acknowledges the command to its source process. If path data is present, it then asks MATLAB to
 * run the WorkerPathHelper function that matches the notification type, passing this command as
 * the only argument. getPathData and getStringArgs expose the command's payload.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.ArrayList;
import java.util.Collection;

public class PathNotificationCommand extends MDispatchableCommand {
    public static enum PathNotificationType {ADDPATH, RMPATH, CD} ;

    
    private final PathNotificationType fNotificationType;
    private final byte[] fPathData;
    /**
     * Holds at most one string, because only the ADDPATH constructor adds to it.
     */
    private final Collection<String> fArguments = new ArrayList<String>();
    
    /**
     * Constructor for a path notification carrying the serialized path data
     */
    public PathNotificationCommand(PathNotificationType notificationType, byte[] pathData) {
        fNotificationType = notificationType;
        fPathData = pathData;
    }

    /**
     * Constructor for an ADDPATH request with an additional "where" argument
     */
    public PathNotificationCommand(PathNotificationType notificationType, byte[] pathData, String where) {
        // This check runs only when assertions are enabled. Without them, a non-ADDPATH command
        // built here still stores the where argument.
        assert notificationType == PathNotificationType.ADDPATH : "Where field only applicable to ADDPATH";
        fNotificationType = notificationType;
        fPathData = pathData;
        fArguments.add(where);
    }

    
    
    @Override
    public void dispatch(ReturnGroup returnGroup, Instance source, SessionService sessionManager) {
        // The acknowledgement goes out before the data is checked, so the source always gets a
        // result, even for a command that does nothing.
        final PathNotificationCommandResult result = new PathNotificationCommandResult(getSequenceNumber());
        returnGroup.returnTo(getSourceProcess(), result);
        // When the path data is null, the command only acknowledges and calls no MATLAB function.
        if (fPathData == null) {
            return;
        }
        final Object[] args = new Object[] {this};
        
        final MatlabMCR mcr = MatlabRefStore.getMatlabRef();
        switch (fNotificationType) {
            case ADDPATH :
                mcr.fevalNoOutput("parallel.internal.pool.WorkerPathHelper.addpath", args);
                break;
            case RMPATH :
                mcr.fevalNoOutput("parallel.internal.pool.WorkerPathHelper.rmpath", args);
                break;
            case CD:
                mcr.fevalNoOutput("parallel.internal.pool.WorkerPathHelper.cd", args);
                break;
            default:
                // do nothing
        }
    }

    public byte[] getPathData() {
        return fPathData;
    }

    /**
     * Returns null rather than an empty array when no where argument was given.
     */
    public String[] getStringArgs() {
        if (!fArguments.isEmpty()) {
            return fArguments.toArray(new String[fArguments.size()]);
        } else {
            return null;
        }
    }

    /**
     * Carries only the command's sequence number back to the source, so the reply can be matched
     * to its request.
     */
    private static class PathNotificationCommandResult extends DefaultFinalReturnMessage {
        private static final long serialVersionUID = -3595044726856431453L;

        protected PathNotificationCommandResult(long sequenceNumber) {
            super(sequenceNumber);
        }
    }

    
    
}
