package com.mathworks.toolbox.simulink.util.state;

/**
 * Implements a boolean type of state.
 * <p>
 * This class uses the state design pattern to allow an arbitrary number of
 * real time command listeners (user GUI components) to work together
 * to produce command state (e.g. parameters to builtin$scbe()), send that state
 * out as a command to command centers for processing (e.g. syncro UIs), and then
 * notify all command listeners of the state that has accumulated.
 * @see com.mathworks.toolbox.simulink.util.state.StateChainRoot
 * @see com.mathworks.toolbox.simulink.util.state.BooleanState
 * @see com.mathworks.toolbox.simulink.util.state.ByteState
 * @see com.mathworks.toolbox.simulink.util.state.DoubleState
 * @see com.mathworks.toolbox.simulink.util.state.IntegerState
 * @see com.mathworks.toolbox.simulink.util.state.ObjectState
 * @see com.mathworks.toolbox.simulink.util.state.StringState
 * @see com.mathworks.toolbox.simulink.util.state.StateContainer
 * @see com.mathworks.toolbox.simulink.util.state.StateFactory
 * @see com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel
 * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel
 * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdSplitter
 * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdGroupbox
 */
public final class BooleanState extends State
{
    /**
     * The actual state data.
     */
    private boolean fValue;

    /**
     * Creates a state object with a parameter string and value.
     * @param aStateId the type of this state object
     * @param aParamString a parameter string providing further information for the parameter (block) relative to the state type (e.g. parameter name)
     * @param aValue the value of this state
     */
    public BooleanState(int aStateId, String aParamString, boolean aValue)
    {
        // The parameter string is kept in the base class, where listeners read it with
        // getParamString() together with the state id.
        super(aStateId, aParamString);
        fValue = aValue;
    }

    /**
     * Creates a state object with a value.
     * @param aStateId the type of this state object.
     * @param aValue the value of this state.
     */
    public BooleanState(int aStateId, boolean aValue)
    {
        // This form leaves the parameter string null, so a listener calling getParamString() on
        // this state must accept null.
        super(aStateId);
        fValue = aValue;
    }  

    /**
     * Private default constructor.
     */
    private BooleanState()
    {
    }

    /**
     * Sets the value of this state object.
     *
     * @param aValue The new value of this state.
     */
    public void setValue(boolean aValue)
    {
        // The value is mutable. StateMulticastCmdPanel.setState() passes one object to each child
        // in turn, so a change made here by one child is seen by every child after it.
        fValue = aValue;
    }

    /**
     * Retrieves the value of this state object.
     *
     * @return The boolean value of this state.
     */    
    public boolean getValue()
    {
        // An instance made by the private no-argument constructor would hold false and state id 0.
        return fValue;
    }
}
