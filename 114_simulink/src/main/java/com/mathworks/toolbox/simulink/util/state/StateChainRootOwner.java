package com.mathworks.toolbox.simulink.util.state;

/**
 * The StateChainRootOwner interface provides the interface definition for
 * objects that have access to their top-level state chain root object.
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
public interface StateChainRootOwner
{
    /**
     * Gets the current parent manager of the state chain.
     *
     * @return the current parent manager of the state chain.
     */
    public StateChainRoot getChainRoot();
}
