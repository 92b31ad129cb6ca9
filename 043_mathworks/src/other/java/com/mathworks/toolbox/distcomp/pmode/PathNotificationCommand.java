package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.Arrays;
import java.util.Vector;

/**
 * <p>Command to run <tt>addpath</tt>, <tt>rmpath</tt> or <tt>cd</tt> in MATLAB.</p>
 */
public class PathNotificationCommand extends MDispatchableCommand {

    enum PathNotificationType {
        ADDPATH, RMPATH, CD;
    }
    
    private PathNotificationType fNotificationType;

    /**
     * Arguments in the order they are passed to the MATLAB function. The three-argument
     * constructor appends the where specifier last.
     */
    private Vector<String> fArguments = new Vector<String> ();

    /**
     * Makes a <tt>PathNotificationCommand</tt> to call the specified notification type in MATLAB.
     * @param type The type of notification that has occured.
     * @param path The path that was changed.
     */
    public PathNotificationCommand(PathNotificationType type, String path) {
        fNotificationType = type;
        fArguments.add(path);
    }

    /**
     * Makes a <tt>PathNotificationCommand</tt> to call the specified <tt>PathNotificationType</tt>
     * in MATLAB.
     * @param type The type of notification that has occurred.
     * @param arguments The arguments to the path function. 
     */
    public PathNotificationCommand(PathNotificationType type, String[] arguments) {
        fNotificationType = type;
        fArguments.addAll(Arrays.asList(arguments));
    }
    
    /**
     * Makes a <tt>PathNotificationCommand</tt> to call the specified <tt>PathNotificationType</tt>
     * in MATLAB.
     * @param type The type of notification that has occurred.
     * @param arguments The arguments to the path function. 
     * @param where The additional <tt>where</tt> specifier to the path function.
     */
    public PathNotificationCommand(PathNotificationType type, String[] arguments, String where) {
        // This check runs only when assertions are enabled. The where value is appended whatever
        // the type.
        assert (type == PathNotificationType.ADDPATH) : "Where field only applicable to ADDPATH";
        fNotificationType = type;
        fArguments.addAll(Arrays.asList(arguments));
        fArguments.add(where);
    }
    
    /**
     * {@inheritDoc}
     */
    public void dispatch(ReturnGroup returns, ProcessInstance process, Session session) {
        // The result goes back to the source before MATLAB runs anything. The sender is therefore
        // acknowledged even when the argument list is empty or the call fails.
        PathNotificationCommandResult result = new PathNotificationCommandResult(getSequenceNumber());
        returns.returnTo(getSourceProcess(), result);
        // With no arguments, no MATLAB function is called.
        if(fArguments == null || fArguments.size() == 0) {
            return;
        }
        
        MatlabMCR matlabMCR = MatlabRefStore.getMatlabRef();
        // Each element becomes a separate MATLAB input. For example, ADDPATH with {"a","b"} and
        // where "w" calls addpath('a','b','w').
        Object[] args = fArguments.toArray();
        switch (fNotificationType) {
        case ADDPATH:
            matlabMCR.fevalNoOutput("addpath", args);
            break;
        
        case RMPATH:
            matlabMCR.fevalNoOutput("rmpath", args);
            break;
            
        case CD:
            matlabMCR.fevalNoOutput("cd", args);
            break;
            
        default:
            // shouldn't happen
        }
    }
}
