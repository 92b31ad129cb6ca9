package com.mathworks.toolbox.simulink.util.state;

/**
 * Implements a String type of state.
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
public final class StringState extends State
{
    private String fValue;

    /**
     * Creates a state object with a parameter string and value.
     * @param aStateId the type of this state object
     * @param aParamString a parameter string providing further information for the parameter (block) relative to the state type (e.g. parameter name)
     * @param aValue the value of this state
     */
    public StringState(int aStateId, String aParamString, String aValue)
    {
        super(aStateId, aParamString);
        fValue = aValue;
    }

    /**
     * Creates a state object with a value.
     * @param aStateId the type of this state object.
     * @param aValue the value of this state.
     */
    public StringState(int aStateId, String aValue)
    {
        super(aStateId);
        fValue = aValue;
    }

    /**
     * Private default constructor.
     */
    private StringState()
    {
    }

    /**
     * Sets the value of this state object.
     *
     * @param aValue The new value of this state.
     */
    public void setValue(String aValue)
    {
        fValue = aValue;
    }

    /**
     * Retrieves the value of this state object.
     *
     * @return The String value of this state.
     */
    public String getValue()
    {
        return fValue;
    }
}
