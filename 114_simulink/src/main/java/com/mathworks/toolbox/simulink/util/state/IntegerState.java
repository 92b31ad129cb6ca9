package com.mathworks.toolbox.simulink.util.state;

/**
 * Implements an integer type of state.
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
public final class IntegerState extends State
{
    /**
     * The actual state data.
     */
    private int fValue;

    /**
     * Creates a state object with a parameter string and value.
     * @param aStateId the type of this state object
     * @param aParamString a parameter string providing further information for the parameter (block) relative to the state type (e.g. parameter name)
     * @param aValue the integer value of this state
     */
    public IntegerState(int aStateId, String aParamString, int aValue)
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
    public IntegerState(int aStateId, int aValue)
    {
        // This form leaves the parameter string null, so a listener calling getParamString() on
        // this state must accept null.
        super(aStateId);
        fValue = aValue;
    }

    /**
     * Private default constructor.
     */
    private IntegerState()
    {
    }

    /**
     * Sets the value of this state object.
     * @param aValue The new value of this state.
     */
    public void setValue(int aValue)
    {
        // The value is mutable. One object is passed to each child in turn during setState(), so a
        // change made here by one child is seen by every child after it.
        fValue = aValue;
    }

    /**
     * Retrieves the value of this state object.
     * @return The integer value of this state.
     */
    public int getValue()
    {
        // An instance made by the private no-argument constructor would hold 0 and state id 0.
        return fValue;
    }
}
