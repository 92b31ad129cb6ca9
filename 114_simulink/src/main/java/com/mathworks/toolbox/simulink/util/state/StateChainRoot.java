package com.mathworks.toolbox.simulink.util.state;

/**
 * The StateChainRoot interface provides the interface definition for objects
 * that manage containment relationships between StateMulticaster objects.
 * It is intended for containers that manage multiple StateMulticaster objects
 * and need to broadcast changes to the StateMulticaster objects that they contain.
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
public interface StateChainRoot
{
    /**
     * Provides a mechanism for any child objects to force broadcast their
     * state information to all their state-sensitive peers, including
     * state managers.
     * @param aState The state data to broadcast.
     */
    public void broadcastState (State aState);

    /**
     * Given a state id, return the first located non-null state value that
     * matches this state id in the containment chain.  Note that even if a
     * state container is able to perform state data lookup in a stored local
     * collection of State objects, it should still call the state lookup
     * method of its state chain root for looking up the state value.  This
     * makes it possible (and generally preferable, especially for container
     * ui components that aggregate a lot of other containers--panels, splitters,
     * groupboxes, etc.) so that a containing object can simply set its internal
     * contained children state collection and not worry about duplicating that
     * collection in its own internal list.
     *
     * @param aStateId the ID of the state for lookup
     * @return the value of the state, or null if not found
     */
    public State lookupState(int aStateId);
}
