package com.mathworks.toolbox.simulink.util.state;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandChain;
import com.mathworks.mwt.command.MWCommandPanel;

import java.awt.LayoutManager;
import java.util.Enumeration;
import java.util.Vector;

/**
 * State chain root implementation that also operates like a command center for 
 * user interface management.  This class is a panel implementation which can
 * contain other state containers and
 * StateMulticaster objects, and can broadcast state change information to them.
 * <p>
 * Command listener registration works in two ways with this class.  First, a
 * command listener can be created and added to the state container's command
 * chain, similar to MWPanel.  In this case, unregistration is guaranteed in
 * the setCommandCenter method.  The second method is to use the
 * CmdCenterAutoRegistrable interface to automatically add command listeners
 * to the local command center (usually the case for all multicast panels
 * that shouldn't behave like panels, e.g. splitter minichange panels,
 * or tabbed panel sub pages, or any other minichange user component that hates
 * special case panel behavior).  In this case, command registration
 * and unregistration is guaranteed to be managed properly if the child
 * extension of this class calls StateMulticastCmdPanel.setCommandCenter() as
 * its first step in its custom setCommandCenter override.  If that extension
 * overrides StateMulticastCmdPanel.setCommandCenter(), it must also override
 * the registerCommandSources() and unregisterCommandSources() features of
 * CmdCenterAutoRegistrable and implement them appropriately.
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
 * @see com.mathworks.toolbox.simulink.util.state.CmdCenterAutoRegistrable
 */
public class StateMulticastCmdPanel extends MWCommandPanel implements StateChainRoot, StateMulticaster, CmdCenterAutoRegistrable
{
    /**
     * Holds references to all direct child state containers, so
     * they can be updated when the state management mechanism
     * is notified of state changes which affect their UI.
     */
    private Vector fStateContainers = new Vector(1, 5);

    /**
     * The parent StateChainRoot that handles management for
     * this heierarchy, which is initially 'null' for
     * a root StateMulticastCmdPanel in a disconnected
     * containment hierarchy, will be set by that root
     * in response to being added to another
     * StateMulticastCmdPanel's containment tree chain.
     */
    private StateChainRoot fStateChainRoot = null;

    /**
     * Constructs a new panel with the default layout.
     */
    public StateMulticastCmdPanel()
    {
        super();
    }

    /**
     * Constructs a new panel with the specified layout manager.
     * @param aLayoutManager The LayoutManager to use.
     */
    public StateMulticastCmdPanel(LayoutManager aLayoutManager)
    {
        super(aLayoutManager);
    }

    /**
     * Get the value of a real time state ID without causing a refresh of the
     * state.  State setting is handled by the BooleanState, ByteState,
     * DoubleState, IntegerState, ObjectState or StringState classes, but 
     * this way we can have a single container that can hold several state
     * containers.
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
    public State getState(int aStateId)
    {
        // Iterates through the child state containers and report the first
        // non-null return state.
        Enumeration elements = fStateContainers.elements();
        // Children are searched in registration order, so the first child added answers for an id
        // when several hold it. Null is returned when there are no children.
        State returnedState = null;
        while (elements.hasMoreElements()) {
            StateMulticaster stateContainer = (StateMulticaster) elements.nextElement();
            if (stateContainer != null) {
                // A nested panel searches its own children in turn, so the search is depth-first.
                returnedState = stateContainer.getState(aStateId);
                if (returnedState != null) {
                    break;
                }
            }
        }
        return returnedState;
    }

    /**
     * Called to let any containing state container know that the state
     * of this state container has changed.  It is assumed that this
     * container or any containing state container will ignore or
     * persue new states based on constraints officially passed by
     * parent state containers.
     *
     * @param aState the new state for this state container
     */
    public void setState(State aState)
    {
        // Passes the state to each child state container until it has
        // been consumed.
        Enumeration elements = fStateContainers.elements();
        // The same State object is passed to every child, so a change one child makes to it is
        // seen by the next.
        while (elements.hasMoreElements()) {
            StateMulticaster stateContainer = (StateMulticaster) elements.nextElement();
            if (stateContainer != null) {
                stateContainer.setState(aState);
                // Delivery stops once any child marks the state consumed, and later children never
                // see it. A state that is already consumed still reaches the first child.
                if (aState.isConsumed()) {
                    break;
                }
            }
        }
    }

    /**
     * Registers a component to receive change of state messages
     * within this state container's containment hierarchy.
     *
     * @param aStateContainer the state container (usually a child) to notify of state changes
     */
    public void addStateContainer(StateMulticaster aStateContainer)
    {
        // Duplicates are not checked, so adding the same container twice makes it receive each
        // state twice.
        fStateContainers.addElement(aStateContainer);
    }

    /**
     * Removes a component from receiving change of state messages
     * within this state container's containment hierarchy.
     * This is usually called when a state container
     * has to be detached from this container.
     *
     * @param aStateContainer the state container (usually a child) to stop notifying of state changes
     */
    public void removeStateContainer(StateMulticaster aStateContainer)
    {
        // Vector.removeElement drops only the first matching entry, matched by equals().
        fStateContainers.removeElement(aStateContainer);
    }

    /**
     * Removes all registered components from receiving change of state
     * messages within this state container's containment hierarchy.
     */
    public void removeAllStateContainers()
    {
        // Only the list is cleared. The removed containers keep whatever chain root they were
        // given.
        fStateContainers.removeAllElements();
    }

    /**
     * Finds and returns the first non-null state of a particular state ID
     * among the direct child state containers, by delegating to getState().
     *
     * @param aStateId the ID of the state for lookup
     * @return the value of the state, or null if not found
     * @see com.mathworks.toolbox.simulink.util.state.StateMulticaster
     */
    public State lookupState(int aStateId)
    {
        // Only this panel's children are searched; the parent chain root is not consulted.
        return getState(aStateId);
    }

    /**
     * Copies a state change to all contained child state containers, so
     * that this containership hierarchy remains properly synchronized.
     *
     * @param aState the latest state information to broadcast to child state containers
     */
    public void broadcastState(State aState)
    {
        // States travel down to the children only, so consumption can still end delivery early.
        setState(aState);
    }

    /**
     * Gets the current parent manager of the state chain.
     * This method can be overridden to provide support for MWCommandPanel
     * UI containment by calling containership update methods therein.
     *
     * @return the current parent manager of the state chain.
     * @see com.mathworks.toolbox.simulink.util.state.StateChainRootOwner
     */
    public StateChainRoot getChainRoot()
    {
        // This is null for a root panel that has not been attached to another panel.
        return fStateChainRoot;
    }

    /**
     * Sets the containment chain root for any of the notifying managers
     * of state changes.  This is not meaningful for root handlers, who
     * are expected to be initially assigned 'null' as their state chain
     * root until/if they are attached to some other state notification
     * chain root, whereupon they'll be updated as such by their containing
     * state notification manager.  This method can be overridden to
     * provide support for MWCommandPanel UI containment by calling
     * containment update methods therein.
     *
     * @param aStateChainRoot the parent manager governing this branch of the state chain, the current branch
     */
    public void setChainRoot(StateChainRoot aStateChainRoot)
    {
        // Only updates and propagates to the children when the chain root
        // actually changes.
        if (aStateChainRoot != fStateChainRoot) {
            // The root is compared by identity. Setting the same root again does nothing and does
            // not re-propagate, which also ends the descent through the tree.
            Enumeration elements = fStateContainers.elements();
            fStateChainRoot = aStateChainRoot;
            while (elements.hasMoreElements()) {
                StateMulticaster stateContainer = (StateMulticaster) elements.nextElement();
                if (stateContainer != null) {
                    // Children receive the same root object that was passed in, not this panel, so
                    // a whole subtree shares one root.
                    stateContainer.setChainRoot(aStateChainRoot);
                }
            }
        }
    }

    /**
     * Instructs inheriting classes to register their contained command sources
     * when they're attached to an existing command center.  This implementation
     * does nothing.  The derived class should perform command center
     * registration of its contained components here by adding each
     * component to the local command chain via calling the set next target
     * override.  This can be automated by calling the checkAndAddStateContainer()
     * method for each component.
     *
     * @see com.mathworks.toolbox.simulink.util.state.CmdCenterAutoRegistrable
     */
    public void registerCommandSources()
    {
        // This is an empty hook. setCommandCenter() calls it after every change of center,
        // including a change to null.
        ;
    }    

    /**
     * Instructs inheriting classes to unregister their contained command sources
     * when they're detached from an existing command center.  This implementation
     * does nothing.  The derived class should perform command center
     * unregistration of its contained components here by removing each
     * component from the local command chain.  This can be automated by
     * calling the checkAndRemoveStateContainer() method for each component.
     *
     * @see com.mathworks.toolbox.simulink.util.state.CmdCenterAutoRegistrable
     */
    public void unregisterCommandSources()
    {
        // This is an empty hook, called only when leaving a non-null command center.
        ;
    }    

    /**
     * Overrides MWCommandChain.
     * This is the command center callback method, that will be
     * called when this panel is added to the containership
     * hierarchy for a given user interface design representation.
     * This base class call should be made by derived classes prior to
     * execution of their own custom implementations.
     * <p>
     * This override implements the CmdCenterAutoRegistrable extension for
     * this UI component, and should not be overridden by derived
     * classes unless they really know what they're doing.  i.e. they're
     * prepared to manage all of this by themselves and guarantee state
     * caches are cleared upon dispose of the UI.
     *
     * @see com.mathworks.toolbox.simulink.util.state.CmdCenterAutoRegistrable
     */
    public void setCommandCenter(MWCommandCenter command)
    {
        // Only acts when the command center actually changes.
        MWCommandChain nextTarget = null;
        // Setting the same center again skips both unregistration and registration, and it is not
        // passed along the chain.
        MWCommandCenter oldCommandCenter = getCommandCenter();
        if (oldCommandCenter != command) {
            // The next target is read before the center changes, and the new center is then
            // forwarded to it.
            nextTarget = getNextTarget();

            // If we currently belong to a command center, then we first
            // release all command center resources.
            if (oldCommandCenter != null) {
                // Unregistration runs while the old center is still set, so overrides can still
                // reach it.
                unregisterCommandSources();
            }

            // Sets the command center.
            super.setCommandCenter(command);

            // Registers the command sources with the new command center.
            registerCommandSources();

            // Passes the command center on along the chain, if applicable.
            if (nextTarget != null) {
                // Forwarding happens after local registration. A next target that is a
                // StateMulticastCmdPanel repeats these steps for its own chain.
                nextTarget.setCommandCenter(command);
            }
        }      
    }

}
