package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

/**
 * This class defines a MDispatchableCommand that, when dispatched, clears
 * the function named by the last element of fArgument in MATLAB.
 */
public class ClearNotificationCommand extends MDispatchableCommand
{
    
    /**
     * Not serialised. Set afresh on every dispatch.
     */
    private transient ReturnGroup fReturnGroup;
    
    private String[] fArgument;

    /**    
     * @param argument An array of Strings whose last element is the name of the function to be cleared.
     */
    public ClearNotificationCommand(String[] argument) 
    {
        fArgument = argument;
        
    }
    
    /**
     *  Clear the function embedded in fArgument with distcomp.clearFunction
     *  {@inheritDoc}
     */
    @Override
    public void dispatch(final ReturnGroup returnGroup, final Instance fromInstance, final Session session) 
    {
        fReturnGroup = returnGroup;
        
        // A null or empty argument clears nothing and raises no error.
        if (fArgument == null || fArgument.length == 0) { 
           return;
        }
        
        // Only the last element is used. Any earlier elements are ignored.
        String funcUnderExecution = fArgument[fArgument.length -1];
        
        // call distcomp.clearFunction to run in M. 
        MatlabRefStore.getMatlabRef().fevalNoOutput("distcomp.clearFunction", new Object[] {
                funcUnderExecution });
        
    }

}
