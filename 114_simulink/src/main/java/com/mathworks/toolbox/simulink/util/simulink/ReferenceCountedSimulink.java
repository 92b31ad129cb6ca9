package com.mathworks.toolbox.simulink.util.simulink;

/**
 * Holds a Simulink instance together with a reference counter, for caching.
 */

class ReferenceCountedSimulink
{
    private Simulink fSim_SimulinkInstance = null;
    private int fi_ReferenceCounter = 0;

    /**
     * The count starts at 1 for the reference that creates the holder. Nothing here releases the
     * instance when the count reaches zero.
     */
    public ReferenceCountedSimulink (Simulink rpc_Instance)
    {
    	fSim_SimulinkInstance = rpc_Instance;
    	fi_ReferenceCounter = 1;
    }

    public Simulink getSimulinkInstance ()
    {
    	return fSim_SimulinkInstance;
    }

    public int getReferenceCounter ()
    {
    	return fi_ReferenceCounter;
    }

    public void referenceAdded ()
    {
    	fi_ReferenceCounter++;
    }

    public void referenceRemoved ()
    {
    	fi_ReferenceCounter--;
    }

    /**
     * Private, so no holder exists without an instance.
     */
    private ReferenceCountedSimulink ()
    {

    }
}
// local variables:
// java-continued-brace-offset: 0
// java-continued-statement-offset: 4
// java-brace-offset: 4
// java-brace-imaginary-offset: 0
// java-label-offset: -4
// java-offsets-indent: 55
// Local Variables:
// c-indent-level: 4
// c-brace-offset: 0
// c-continued-statement-offset: 4
// c-continued-brace-offset: 0
// indent-tabs-mode: nil
// tab-width: 4
// End:
