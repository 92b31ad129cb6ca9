package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.toolbox.distcomp.pmode.Labs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Determines the MATLAB prompt string, e.g., ">>".
 */
class Prompt
{
    // Labs sessions.
    private Labs fLabs;
    private LabsState fLabsState;
    
    private IntSet fTargetLabs;
    private IntSet fAvailableTargets;
    private LabsState.State fAvailableState;
    
    // The current prompt.
    private String fPromptString;
    
    // Things that want to be notified when the prompt changes.
    private List<ChangeListener> fListeners;
    private ChangeEvent fChangeEvent;
    
    // Prompt strings.
    private static final String SERIAL_PROMPT = ">>";
    private static final String SERIAL_DEBUG_PROMPT = "K>>";

    private static final String ALL_PROMPT = "P>>";
    private static final String ALL_DEBUG_PROMPT = "PK>>";
    
    private static final String SOME_PROMPT = "*>>";
    private static final String SOME_DEBUG_PROMPT = "*K>>";
    
    /**
     * Determine the MATLAB prompt.
     */
    Prompt(Labs labs, LabsState labsState)
    {
        fLabs = labs;
        fLabsState = labsState;
        // Every lab is targeted until setTargetLabs is called.
        fTargetLabs = Utilities.allLabs(labs);
        
        // Any change in lab state recomputes the prompt and may notify listeners.
        fLabsState.addListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                update();
            }
        });
        
        // fPromptString is still null here, so this first update always stores a prompt string.
        update();  
    }
    
    /**
     * Get the set of targeted labs.
     * 
     * @return The set of targeted labs.
     */
    IntSet getTargetLabs()
    {
        // There's no point giving the outside world access to 
        // our internal logical values here - it would only have
        // to change them again. So take a copy of the list.
        return new IntSet(fTargetLabs);
    }
    
    /**
     * Update the set of labs to target.
     * 
     * @param targetLabs The labs to target.
     */
    void setTargetLabs(IntSet targetLabs)
    {
        // The caller's set is kept without copying, and the prompt is recomputed at once.
        fTargetLabs = targetLabs;
        update();
    }
    
    /**
     * Get the set of available targets.
     */
    IntSet getAvailableTargets()
    {
        // Returned without a copy. update always builds a new set before narrowing it, so a set
        // handed out earlier is not changed by later updates.
        return fAvailableTargets;
    }
    
    /**
     * @return The MATLAB prompt.
     */
    public String toString()
    {
        return fPromptString;
    }
   
    /**
     * Get the longest MATLAB prompt for a given number of labs. This depends on whether 
     * the session is running in serial or parallel.
     * @param numLabs
     * @return The longest MATLAB prompt for the supplied number of labs.
     */
    static String getLongestString(int numLabs)
    {
        // The debug prompts are the longest fixed strings: four characters when there is more than
        // one lab, three otherwise.
        if (numLabs > 1)
        {
            return ALL_DEBUG_PROMPT;
        }
        else
        {
            return SERIAL_DEBUG_PROMPT;
        }
    }
    
    /**
     * Listen for changes to the prompt.
     * 
     * @param listener The thing that will be notified when the prompt changes.
     */
    void addChangeListener(ChangeListener listener)
    {
        // Created on first use. One event, with this Prompt as its source, is shared by every
        // notification.
        if (fListeners == null)
        {
            fListeners = new ArrayList<ChangeListener>();
            fChangeEvent = new ChangeEvent(this);
        }
        fListeners.add(listener);
    }
    
    /**
     * Stop listening for changes to the prompt.
     * 
     * @param listener The thing that no longer wants to know when the prompt changes.
     */
    void removeChangeListener(ChangeListener listener)
    {
        if (fListeners != null)
        {
            fListeners.remove(listener);
        }
    }
    
    /**
     * Update values. The prompt depends on the state of the selected labs - obviously - but
     * it also depends on the number of labs in the session overall.
     */
    private void update()
    {
        // Determine fAvailableTargets.
        if (fTargetLabs.size() == 1)
        {
            // With one target, that lab's own state decides. A busy lab leaves no available
            // targets and therefore an empty prompt.
            int lab = fTargetLabs.first();
            fAvailableState = fLabsState.getState(lab);
            if (fAvailableState == LabsState.State.BUSY)
            {
                fAvailableTargets = new IntSet();
            }
            else
            {
                fAvailableTargets = new IntSet(lab);
            }
        }
        else
        {
            // With several targets, stopped labs take priority. For example, targets {1,2,3} with
            // only lab 2 stopped give {2}, and in a multi-lab session the prompt "2K>>".
            fAvailableTargets = new IntSet(fTargetLabs);
            fAvailableState = LabsState.State.BUSY;

            IntSet stoppedLabs = fLabsState.getLabsInState(LabsState.State.STOPPED);
            if (!(stoppedLabs.isEmpty()))
            {
                fAvailableTargets.retainAll(stoppedLabs);
                if (!(fAvailableTargets.isEmpty()))
                {
                    fAvailableState = LabsState.State.STOPPED;
                }
                else
                {
                    // No targeted lab is stopped, so the busy/idle check starts again from the
                    // full target set.
                    fAvailableTargets = new IntSet(fTargetLabs);
                }
            }
            
            // Only reached when no targeted lab is stopped. The outcome is either BUSY with no
            // prompt, or IDLE over all targeted labs.
            if (fAvailableState == LabsState.State.BUSY)
            {
                IntSet busyLabs = fLabsState.getLabsInState(LabsState.State.BUSY);
                if (!(busyLabs.isEmpty()))
                {
                    fAvailableTargets.retainAll(busyLabs);
                    if (!(fAvailableTargets.isEmpty()))
                    {
                        fAvailableTargets = new IntSet();
                    }
                    else
                    {
                        fAvailableTargets = new IntSet(fTargetLabs);
                    }
                }
                
                if (!(fAvailableTargets.isEmpty()))
                {
                    fAvailableTargets = new IntSet(fTargetLabs);
                    fAvailableState = LabsState.State.IDLE;
                }
            }
        }
        
        // Determine the prompt string.
        String prompt = "";
        // A state not listed below leaves the prompt empty, the same as BUSY.
        switch (fAvailableState)
        {
            case BUSY:
                prompt = "";
                break;
                
            case STOPPED:
                if (fAvailableTargets.isEmpty())
                {
                    prompt = "";
                }
                else if (fLabs.getNumLabs() == 1)
                {
                    prompt = SERIAL_DEBUG_PROMPT;
                }
                else if (fAvailableTargets.size() == 1)
                {
                    prompt = Integer.toString(fAvailableTargets.first()) + SERIAL_DEBUG_PROMPT;
                }
                else if (fAvailableTargets.size() < fLabs.getNumLabs())
                {
                    // Several labs, but not the whole session, such as 2 of 4.
                    prompt = SOME_DEBUG_PROMPT;
                }
                else
                {
                    prompt = ALL_DEBUG_PROMPT;
                }
                break;
                
            case IDLE:
                // There is no prompt unless every targeted lab is available.
                if (fAvailableTargets.size() < fTargetLabs.size())
                {
                    prompt = "";
                }
                else if (fLabs.getNumLabs() == 1)
                {
                    prompt = SERIAL_PROMPT;
                }
                else if (fAvailableTargets.size() == 1)
                {
                    // For example, if only lab 3 is targeted in a 4-lab session, the prompt is
                    // "3>>".
                    prompt = Integer.toString(fAvailableTargets.first()) + SERIAL_PROMPT;
                }
                else if (fAvailableTargets.size() < fLabs.getNumLabs())
                {
                    prompt = SOME_PROMPT;
                }
                else
                {
                    prompt = ALL_PROMPT;
                }
                break;
        }
       
        // Notify subscribers if the prompt has changed.
        if (!(prompt.equals(fPromptString)))
        {
            fPromptString = prompt;
            if (fListeners != null)
            {
                for (ChangeListener listener : fListeners)
                {
                    listener.stateChanged(fChangeEvent);
                }
            }
        }
    }
}
