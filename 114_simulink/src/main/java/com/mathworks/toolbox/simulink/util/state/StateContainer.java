package com.mathworks.toolbox.simulink.util.state;

/**
 * The StateContainer interface provides the implementation requirements of any
 * object that can be used to get and set state data for the real-time system.
 * Any single container (as with any user interface with data value bearing
 * components) may contain several state containers.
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
public interface StateContainer
{
    /**
     * Get the value of a real time state ID without causing a refresh of the
     * state.  State setting is handled by the BooleanState, ByteState,
     * DoubleState, IntegerState, ObjectState or StringState classes, but 
     * state retrieval is handled by particular components on a variety of containers.
     *
     * @param aStateId the ID of the state for lookup
     * @return the value of the state, or null if not found
     * @see com.mathworks.toolbox.simulink.util.state.BooleanState
     * @see com.mathworks.toolbox.simulink.util.state.ByteState
     * @see com.mathworks.toolbox.simulink.util.state.DoubleState
     * @see com.mathworks.toolbox.simulink.util.state.IntegerState
     * @see com.mathworks.toolbox.simulink.util.state.ObjectState
     * @see com.mathworks.toolbox.simulink.util.state.StringState
     */
    public State getState(int aStateId);    

    /**
     * Called to let the contained state container know that the state
     * has changed since the last broadcast.  It is assumed that the
     * state container will ignore or persue new state based on constraints
     * officially passed by parent state ancestor objects.
     *
     * @param aState the new value of the state for this state container, if not null
     */
    public void setState(State aState);
}
