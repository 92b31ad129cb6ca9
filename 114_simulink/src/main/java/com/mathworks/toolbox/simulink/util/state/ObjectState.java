package com.mathworks.toolbox.simulink.util.state;

/**
 * Implements an object type of state.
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
public final class ObjectState extends State
{
    /**
     * The actual state data.
     */
    private Object fValue;

    /**
     * Creates a state object with a parameter string and value.
     * @param aStateId the type of this state object
     * @param aParamString a parameter string providing further information for the parameter (block) relative to the state type (e.g. parameter name)
     * @param aValue the value of this state
     */
    public ObjectState(int aStateId, String aParamString, Object aValue)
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
    public ObjectState(int aStateId, Object aValue)
    {
        // Only the reference is stored, so later changes made to the referenced object show
        // through this state. Null is accepted.
        super(aStateId);
        fValue = aValue;
    }

    /**
     * Private default constructor.
     */
    private ObjectState()
    {
    }

    /**
     * Sets the value of this state object.
     *
     * @param aValue The new value of this state.
     */
    public void setValue(Object aValue)
    {
        // The value is mutable. One object is passed to each child in turn during setState(), so a
        // change made here by one child is seen by every child after it.
        fValue = aValue;
    }

    /**
     * Retrieves the value of this state object.
     *
     * @return The Object value of this state.
     */
    public Object getValue()
    {
        // This returns the stored reference itself, so callers must cast it to the type the state
        // id implies.
        return fValue;
    }
}
