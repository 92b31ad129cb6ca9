/*
 * Carries one path change (an add, a remove or a change of directory) with its string arguments to
 * a remote process. On dispatch it first returns an acknowledgement carrying its sequence number
 * to the sending process. It then calls addpath, rmpath or cd through the stored MATLAB reference,
 * passing the arguments in the order they were collected.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.Arrays;
import java.util.Vector;

/**
 * Command for notifying Path changes.
 */
public class PathNotificationCommand extends MDispatchableCommand
{
    enum PathNotificationType { ADDPATH, RMPATH, CD };
    private PathNotificationType fNotificationType;
    private Vector<String> fArguments = new Vector<String>();
    
    public PathNotificationCommand(PathNotificationType notificationType, String arg) 
    {
        this.fNotificationType = notificationType;
        this.fArguments.add(arg);
    }
    
    public PathNotificationCommand(PathNotificationType notificationType, String[] args)
    {
        this.fNotificationType = notificationType;
        fArguments.addAll(Arrays.asList(args));
    }
    
    /**
     * The where value is appended after the paths, so addpath receives it as its last argument;
     * the assertion limits this form to ADDPATH.
     */
    public PathNotificationCommand(PathNotificationType notificationType, String[] args, String where)
    {
        assert notificationType == PathNotificationType.ADDPATH : "Where field only applicable to ADDPATH";
        this.fNotificationType = notificationType;
        this.fArguments.addAll(Arrays.asList(args));
        this.fArguments.add(where);
    }

    @Override
    public void dispatch(ReturnGroup outGroup, Instance instance, Session session)
    {        
        // Return submit result.
        PathNotificationCommandResult result = new PathNotificationCommandResult(this.getSequenceNumber());
        // The acknowledgement goes out before the path change runs, so the sender learns only that
        // the command arrived, not whether the change succeeded.
        outGroup.returnTo(this.getSourceProcess(), result);        
        if (fArguments != null && fArguments.size() != 0) {
            MatlabMCR mcr = MatlabRefStore.getMatlabRef();
            Object[] objArgs = fArguments.toArray();
            switch(fNotificationType) {
                case ADDPATH:
                    mcr.fevalNoOutput("addpath", objArgs);
                    break;
                case RMPATH:
                    mcr.fevalNoOutput("rmpath", objArgs);
                    break;
                case CD:
                    mcr.fevalNoOutput("cd", objArgs);
                    break;
            }            
        }                
    }
}
