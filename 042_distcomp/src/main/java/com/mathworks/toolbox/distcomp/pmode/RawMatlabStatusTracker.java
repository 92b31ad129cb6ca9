package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that keeps track of the raw MATLAB status of each lab and checks whether the
 * statuses of all labs are consistent.
 */
class RawMatlabStatusTracker
{
    //----------------------------------------------------------------------------------------
    //
    // Set of status states used when determining an "OK" state.
    //
    //----------------------------------------------------------------------------------------
    private static final Integer[] sEXEC_STATES_NO_CTRLC = 
    { 
        0, 
        2 
    };
    /**
     * When Ctrl-C is accepted, this set widens the acceptable execution states beyond
     * sEXEC_STATES_NO_CTRLC.
     */
    private static final Integer[] sEXEC_STATES_W_CTRLC =
    { 
        0, 
        2, 
        4, 
        3 
    };
    /**
     * With Ctrl-C accepted, a lab left with no prompt is also acceptable, besides the base prompt.
     */
    private static final Integer[] sCOMPLETE_PROMPT_STATE_W_CTRLC =
    { 
        Matlab.BASE_PROMPT, 
        Matlab.NO_PROMPT 
    };

    //----------------------------------------------------------------------------------------
    //
    // The raw status of each lab. It is reset to 0 for every lab when a new command is
    // prepared.
    //
    //----------------------------------------------------------------------------------------
    private Map<ProcessInstance,Integer>  fRawStatus;
    /**
     * prepareForNewCommand shifts the current flag into the previous one. A possible interrupt in
     * one command therefore still relaxes the checks for the next command.
     */
    private boolean                       fCurrentPossiblyInterrupted;
    private boolean                       fPreviousPossiblyInterrupted;

    //----------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------
    public RawMatlabStatusTracker( List<ProcessInstance> labs ) 
    {
        // Only the labs passed here are tracked. setStatus asserts that the lab is one of them.
        fRawStatus = new HashMap<ProcessInstance,Integer>();

        for( ProcessInstance lab : labs ) {
            fRawStatus.put(lab,0);  // associate 0 with each lab. 
        }
        fCurrentPossiblyInterrupted  = false;
        fPreviousPossiblyInterrupted = false;
    }

    public void prepareForNewCommand( )
    {
        for( ProcessInstance pi : fRawStatus.keySet() ) {
            fRawStatus.put(pi,0);
        }
        fPreviousPossiblyInterrupted = fCurrentPossiblyInterrupted;
        fCurrentPossiblyInterrupted  = false;
    }

    public void setStatus( int status, ProcessInstance pi )
    {
        Object prev = fRawStatus.put(pi,status);
        // put returns null only for a lab that was not tracked. That lab is still added to the
        // map.
        assert prev != null;
    }

    public void setPossiblyInterrupted( )
    {
        fCurrentPossiblyInterrupted = true;
    }

    public boolean isOK()
    {
        // Statuses are collected into a set, so each check sees only the distinct values across
        // labs.
        Set<Integer> states = new HashSet<Integer>();

        //----------------------------------------------------------------------------------------
        //
        // ------------- Analysis of Control-C acceptance --------------
        //
        // Control-C is accepted if either the current or the previous command was possibly
        // interrupted.
        //
        //----------------------------------------------------------------------------------------
        boolean ctrlcAccepted = fCurrentPossiblyInterrupted || fPreviousPossiblyInterrupted;
        String ctrlcState = "Ctrl-C " + (ctrlcAccepted ? "is" : " is not ")  + " accepted.";

        //----------------------------------------------------------------------------------------
        //
        // ------------- Analysis of prompt status  --------------
        //
        // If Control-C is accepted, every prompt must be either the base prompt or no prompt;
        // otherwise all prompts must be the base prompt. All labs awaiting an incomplete block
        // is also acceptable.
        //
        //----------------------------------------------------------------------------------------
        boolean promptOK             = true;
        boolean allAwaitingBlockCode = false;

        states.clear();
        for( Integer val : fRawStatus.values() ) { 
            // Each section extracts one field from the raw status through the Matlab helper and
            // checks it across all labs.
            states.add( Matlab.getInputRequester( val ) );
        }

        if( ctrlcAccepted ) {
            promptOK = areStatusesInSet( states, sCOMPLETE_PROMPT_STATE_W_CTRLC );
        }
        else {
            promptOK = areAllStatusesEqualTo( states, Matlab.BASE_PROMPT );
        }
        // All labs waiting on an incomplete block is accepted even when promptOK is false.
        allAwaitingBlockCode = areAllStatusesEqualTo( states, Matlab.INCOMPLETE_BLOCK_PROMPT );
        
        //----------------------------------------------------------------------------------------
        //  If the prompt is not at base, then examine the reason. If the invalid state is not
        //  acceptable, return false.
        //----------------------------------------------------------------------------------------
        if( !promptOK && !allAwaitingBlockCode ) {
            String msg = "Returning false in command consistency checking due to prompt status. " + ctrlcState;
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, msg);
            return false;
        }

        //----------------------------------------------------------------------------------------
        // The code block status must be the same on all labs.
        //----------------------------------------------------------------------------------------
        states.clear();
        for( Integer val: fRawStatus.values() ) {  
            states.add( Matlab.getCodeBlockStatus( val ) );
        }

        boolean nwbTmp    = areAllStatusesEqualTo( states, 0 );
        boolean posTmp    = areAllStatusesEqualTo( states, 1 );
        boolean completed = areAllStatusesEqualTo( states, 2 );
        // The block status must be the same on every lab: all 0, all 1 or all 2. A mix such as {0,
        // 2} fails.
        if( !nwbTmp && !posTmp && !completed ) 
        {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Returning false in command consistency checking due to block status.");
            return false;
        }

        //---------------------------------------------------------------------------------------- 
        // Checked the combination of prompt status and block status, if the two are not
        // synchronized return false. 
        //----------------------------------------------------------------------------------------
        if( allAwaitingBlockCode != posTmp)
        {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Returning false in command consistency checking due to the combination of prompt and block status.");
            return false;
        }

        //---------------------------------------------------------------------------------------- 
        // Check the command execution status: either all labs have status 1, or every status
        // is in the set of acceptable execution states.
        //---------------------------------------------------------------------------------------- 
        states.clear();
        for( Integer value : fRawStatus.values() )   {
            states.add( Matlab.getExecutionStatus( value ) );
        }
        Integer[] execStates = null;
        if( ctrlcAccepted ) {
            execStates = sEXEC_STATES_W_CTRLC;
        }
        else {
            execStates = sEXEC_STATES_NO_CTRLC;
        }

        boolean eStatesOK    = areStatusesInSet( states, execStates ); 
        // All labs at execution status 1 is accepted whether or not Ctrl-C is accepted.
        boolean allTerminated = areAllStatusesEqualTo( states, 1 );

        if( !allTerminated && !eStatesOK )
        {
            String msg = "Returning false in command consistency checking due to command execution status.  " + ctrlcState;
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, msg);
            return false;
        }
        return true;
    }

    //----------------------------------------------------------------------------------------
    // Converts the fRawStatus field to a readable string for logging purposes. 
    //----------------------------------------------------------------------------------------
    @Override
    public String  toString()
    {
        String result = "Execution statuses: ";
        for( Integer value : fRawStatus.values() )   {
            result += "  " + Matlab.getExecutionStatus(value);
        }

        result += "\nCode block statuses: ";
        for( Integer value : fRawStatus.values() ) {
            result += "  " + Matlab.getCodeBlockStatus(value);
        }

        result += "\nPrompts: ";
        for( Integer value : fRawStatus.values() ) {
            result += "  " + Matlab.getInputRequester(value);
        }
        result +=  "\nCurrent possibly interrupted: " + fCurrentPossiblyInterrupted + "\n";
        result +=  "Previous possibly interrupted: " + fPreviousPossiblyInterrupted;

        return result;
    }

    //----------------------------------------------------------------------------------------
    //  Private static utility methods
    //----------------------------------------------------------------------------------------
    private static boolean areStatusesInSet( Set<Integer> statuses, Integer[] validSet ) 
    {
        // True if every distinct status lies within validSet. An empty status set gives true.
        Set<Integer> validStatusSet = new HashSet<Integer>(Arrays.asList(validSet)); 
        return validStatusSet.containsAll( statuses );
    }
    private static boolean areAllStatusesEqualTo( Set<Integer> statuses, int value ) 
    {
        // In a set, frequency is 0 or 1, so this is true only for {value} or an empty set. For
        // example, {2} against 2 gives 1 == 1 (true), and {0, 2} gives 1 != 2 (false). With no
        // labs tracked, every check passes and isOK returns true.
        return Collections.frequency( statuses, value ) ==  statuses.size();
    }
}
