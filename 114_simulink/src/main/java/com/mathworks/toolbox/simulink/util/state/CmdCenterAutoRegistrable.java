package com.mathworks.toolbox.simulink.util.state;

/**
 * The CmdCenterAutoRegistrable interface provides a callback hook for
 * StateMulticastCmdPanel classes to perform custom command registration with the
 * command center upon the attachment of their component tree to the current UI,
 * and for unregistering at the time of detachment.
 * <p>
 * Derived classes should hook registration and unregistration code into the
 * registerCommandSources() and unregisterCommandSources() functions, respectively,
 * but call super.setCommandCenter() from their setCommandCenter() overrides to
 * trigger these events upon command center attach and detach to their chain of
 * components.
 *
 * @see com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel
 * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel
 * @see com.mathworks.toolbox.simulink.util.state.StateChainRoot
 * @see com.mathworks.toolbox.simulink.util.state.State
 */
public interface CmdCenterAutoRegistrable 
{
    /**
     * Instructs inheriting classes to register their contained command sources
     * when they're attached to an existing command center.
     *
     * @see com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel
     */
    public void registerCommandSources();

    /**
     * Instructs inheriting classes to unregister their command sources when
     * they're detached from an existing command center.
     *
     * @see com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel
     */
    public void unregisterCommandSources();
}
