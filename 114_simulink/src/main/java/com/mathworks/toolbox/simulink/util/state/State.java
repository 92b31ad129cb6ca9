package com.mathworks.toolbox.simulink.util.state;

/**
 * Abstract class defining base state implementation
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
public abstract class State
{
    /**
     * Integer identifier for the type of this state object.
     */
    private int fStateId = 0;

    /**
     * Optional string providing further information about the state.
     */
    private String fParamString = null;

    /**
     * Flag to indicate whether a state has been "consumed".  Whenever a
     * command listener determines that the state has been acceptably defined
     * within its wider context, the command listener code is free to set this
     * flag, thus indicating that the state change should be accepted.
     */
    private boolean fConsumed = false;

    /**
     * Creates a state object with a parameter string.
     * @param aStateId the type of this state object
     * @param aParamString a parameter string providing further information for the parameter (block) relative to the state type (e.g. parameter name)
     */
    public State(int aStateId, String aParamString)
    {
        // Neither the id nor the parameter string is checked; null and any int are accepted.
        fStateId = aStateId;
        fParamString = aParamString;
    }
    
    /**
     * Creates a state object with the given state identifier.
     * @param aStateId the type of this state object.
     */
    public State(int aStateId)
    {
        // The parameter string stays null with this constructor.
        fStateId = aStateId;
    }

    /**
     * Protected constructor allows implementation but not instantiation.
     */
    protected State() {}
    
    /**
     * Returns the state type identifier for this state.
     */
    public int getStateId()
    {
        // This id is the key for getState() and lookupState(). Ids are not checked for uniqueness,
        // so the first container that answers for an id wins.
        return fStateId;
    }
    
    /**
     * Returns the parameter string associated with this state.  Generally
     * used by a state-listener (usually a command listener) to process the
     * state object, often in conjunction with the type returned by getStateId().
     */
    public String getParamString()
    {
        // This is null unless the two-argument constructor was used.
        return fParamString;
    }
    
    /**
     * Allows a state listener (usually a command listener) to indicate
     * that the state has been accepted and the values are "final",
     * that is, they don't need to be modified further and should be
     * accepted as-is.
     * @param aConsumed 'true' if the state is "correctly" finalized.
     */
    public void setConsumed(boolean aConsumed)
    {
        // Nothing in this class resets the flag. A State object reused for a second setState()
        // pass keeps stopping after the first container unless it is cleared with
        // setConsumed(false).
        fConsumed = aConsumed;
    }
    
    /**
     * Determines if a state has been consumed, i.e. if the state value
     * has been accepted for each of the parameters it represents.
     * @return 'true' if the state has been "correctly" finalized.
     */
    public boolean isConsumed()
    {
        // StateMulticastCmdPanel.setState() checks this after each child and stops passing the
        // state on once it is true.
        return fConsumed;
    }
}
