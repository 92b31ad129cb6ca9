package com.mathworks.toolbox.simulink.util.state;

/**
 * The StateMulticaster interface provides the implementation requirements of any
 * objects that can broadcast state information back up the communication chain.
 * This interface provides the mechanisms for managing containership relationships
 * between StateMulticaster objects.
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
public interface StateMulticaster extends StateContainer, StateChainRootOwner
{
    /**
     * Registers a component to receive changes in state within this
     * state container's containership hierarchy.
     *
     * @param aStateContainer the state container (usually a child) to notify of state changes
     */
    public void addStateContainer(StateMulticaster aStateContainer);

    /**
     * Removes a component from receiving change of state messages
     * within this state container's containment hierarchy.
     * This is usually called when a state container
     * has to be detached from this container.
     *
     * @param aStateContainer the state container (usually a child) to stop notifying of state changes
     */
    public void removeStateContainer(StateMulticaster aStateContainer);

    /**
     * Removes all registered components from receiving change of state
     * messages within this state container's containment hierarchy.
     */
    public void removeAllStateContainers();

    /**
     * Sets the containment chain root for any of the notifying managers
     * of state changes.  This is not meaningful for root handlers, who
     * are expected to be initially assigned 'null' as their state chain
     * root until/if they are attached to some other state notification
     * chain root, whereupon they'll be updated as such by their containing
     * state notification manager.
     *
     * @param aStateChainRoot the parent manager governing this branch of the state chain, the current branch
     */
    public void setChainRoot(StateChainRoot aStateChainRoot);
}
