package com.mathworks.toolbox.simulink.signalviewer;

/**
 * Simple class to keep track of how many clients are using a Simulink
 * connection. This class has default scope because no one outside this
 * package should be using it.
 */
class ReferenceCountedSimulink
{
    /**
     * Changes only through referenceAdded and referenceRemoved after construction.
     */
    private int fi_ReferenceCounter;

    private Simulink fSim_SimulinkInstance;
    
    /**
     * Constructor.
     * Should only be called when there is a simulink connection to
     * reference count.
     */
    public ReferenceCountedSimulink(Simulink sim_Simulink)
    {
        fSim_SimulinkInstance = sim_Simulink;
        // Starts at one because the client creating the connection counts as its first user.
        fi_ReferenceCounter = 1;
    }

    /**
     * Get Simulink instance to which this class references.
     */
    public Simulink getSimulinkInstance()
    {
        return fSim_SimulinkInstance;
    }
    
    /**
     * Get current refernece counter value.
     */
    public int getReferenceCounter()
    {
        return fi_ReferenceCounter;
    }
    
    /**
     * Increase the reference counter by one.
     */
    public void referenceAdded()
    {
        fi_ReferenceCounter++;
    }

    /**
     * Decrease the reference counter by one.
     */
    public void referenceRemoved()
    {
        // Nothing here stops at zero or releases the instance; the count only tells callers
        // whether any client remains.
        fi_ReferenceCounter--;
    }
    
    /**
     * Hide the constructor.
     */
    @SuppressWarnings("unused")
    private ReferenceCountedSimulink() {}
}
