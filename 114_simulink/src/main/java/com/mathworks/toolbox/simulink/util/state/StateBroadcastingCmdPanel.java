package com.mathworks.toolbox.simulink.util.state;

import com.mathworks.mwt.command.MWCommandChain;

import java.awt.Component;
import java.awt.LayoutManager;

/**
 * This class is a panel implementation which has the command listener and state
 * generation and broadcasting capabilities provided by StateMulticastCmdPanel.
 * <p> The containership mechanism is provided by overriding the add and
 * remove methods.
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
public class StateBroadcastingCmdPanel extends StateMulticastCmdPanel
{
    /**
     * Caches the last command listener in the command chain for more efficient
     * state command dispatching.
     */
    private MWCommandChain fLastTargetInChain = null;

    /**
     * Constructs a new panel with the default layout.
     */
    public StateBroadcastingCmdPanel()
    {
        super();
        // The chain tail starts at the panel itself, so the first command-chain child is linked
        // directly after this panel.
        fLastTargetInChain = this;
    }

    /**
     * Constructs a new panel with the specified layout manager.
     * @param aLayoutManager The LayoutManager to use.
     */
    public StateBroadcastingCmdPanel(LayoutManager aLayoutManager)
    {
        super(aLayoutManager);
        // The chain tail starts at the panel itself, so the first command-chain child is linked
        // directly after this panel.
        fLastTargetInChain = this;
    }

    /**
     * Appends the specified component to the end of this container.
     * If the added component implements the MWCommandChain interface it will be 
     * chained to the end of the command chain of this panel.
     * If the added component implements the StateMulticaster interface, it will be 
     * registered for state broadcast messages and have the StateChainRoot object for
     * this container set as its chain root.
     *
     * @param aComponent The MWComponent to add.
     * @return The added component.
     */
    public Component add(Component aComponent)
    {
        // Registration runs before the component is added, so its chain root and command-chain
        // link are already set when it joins the container.
        checkAndAddStateContainer(aComponent);
        return super.add(aComponent);
    }

    /**
     * Appends the specified component to the end of this container.
     * If the added component implements the MWCommandChain interface it will be 
     * chained to the end of the command chain of this panel.
     * If the added component implements the StateMulticaster interface, it will be 
     * registered for state broadcast messages and have the StateChainRoot object for
     * this container set as its chain root.
     *
     * @param aName The String name to add.
     * @param aComponent The MWComponent to add.
     * @return The added component.
     */
    public Component add(String aName, Component aComponent)
    {
        checkAndAddStateContainer(aComponent);
        return super.add(aName, aComponent);
    }

    /**
     * Inserts the specified component at the specified position in this container.
     * If the added component implements the MWCommandChain interface it will be 
     * chained to the end of the command chain of this panel.
     * If the added component implements the StateMulticaster interface, it will be 
     * registered for state broadcast messages and have the StateChainRoot object for
     * this container set as its chain root.
     *
     * @param aComponent The MWComponent to insert.  Must be non-null.
     * @param aIndex The position in the container where the component should be inserted.
     * @return The added component.
     */
    public Component add(Component aComponent, int aIndex)
    {
        checkAndAddStateContainer(aComponent);
        return super.add(aComponent, aIndex);
    }

    /**
     * Appends the specified component to the end of this container.
     * If the current layout manager does not support an instance of the specified object,
     * this method raises an IllegalArgumentException.
     * If the added component implements the MWCommandChain interface it will be 
     * chained to the end of the command chain of this panel.
     * If the added component implements the StateMulticaster interface, it will be 
     * registered for state broadcast messages and have the StateChainRoot object for
     * this container set as its chain root.
     *
     * @param aComponent The MWComponent to add.
     * @param aConstraints An object representing layout constraints.
     */
    public void add(Component aComponent, Object aConstraints)
    {
        checkAndAddStateContainer(aComponent);
        super.add(aComponent, aConstraints);
    }

    /**
     * Inserts the specified component at the specified position in this container. If
     * the current layout manager does not support an instance of the specified object, this
     * method raises an IllegalArgumentException.
     * If the added component implements the MWCommandChain interface it will be 
     * chained to the end of the command chain of this panel.
     * If the added component implements the StateMulticaster interface, it will be 
     * registered for state broadcast messages and have the StateChainRoot object for
     * this container set as its chain root.
     *
     * @param aComponent The MWComponent to insert.
     * @param aConstraints An object representing layout constraints.
     * @param aIndex The index where the component should be added with -1 indicating the appends the component at the end of the container.
     */
    public void add(Component aComponent, Object aConstraints, int aIndex)
    {
        checkAndAddStateContainer(aComponent);
        super.add(aComponent, aConstraints, aIndex);
    }

    /**
     * Removes the MWComponent at the specified position from this container.
     * If this component is a chained command listener it will be removed from the
     * command chain.
     * If this component is a state containership listener it will be removed.
     *
     * @param aIndex The index of the component to remove, in the range 0 -1.
     */
    public void remove(int aIndex)
    {
        // The component is looked up while the index is still valid. It is unlinked before the
        // panel removes it.
        checkAndRemoveStateContainer(this.getComponent(aIndex));
        super.remove(aIndex);
    }   

    /**
     * Removes the specified MWComponent from this container.
     * If this component is a chained command listener it will be removed from the
     * command chain.
     * If this component is a state containership listener it will be removed.
     *
     * @param aComponent The MWComponent to remove. Must be non-null.
     */
    public void remove(Component aComponent)
    {      
        // The child is unlinked from the state list and command chain before it leaves the
        // container.
        checkAndRemoveStateContainer(aComponent);
        super.remove(aComponent);
    }

    /**
     * Removes all components from this container.
     */
    public void removeAll()
    {
        // The state container list is cleared and the children are cut out of the command chain,
        // which goes on with what followed them, before the components are removed.
        removeAllStateContainers();
        setNextTarget(fLastTargetInChain.getNextTarget());
        fLastTargetInChain = this;
        super.removeAll();
    }

    /**
     * If this component is a StateMulticaster, then the containership
     * broadcast mechanism will add the component to the containership relationship.
     * If the added component implements the MWCommandChain interface it will be
     * chained to the end of the command chain of this panel.
     *
     * @param aComponent the component (direct child) which is being added to this container
     */
    protected void checkAndAddStateContainer(Component aComponent)
    {
        // A StateMulticaster child receives states from this panel and is given this panel's
        // current chain root. That root may still be null while this panel is unattached, and a
        // later setChainRoot() on this panel pushes the new root down.
        if (aComponent instanceof StateMulticaster) {
            StateMulticaster sc = (StateMulticaster) aComponent;

            // Adds this as state container.
            addStateContainer(sc);

            // Gives the contained state container the chain root of this
            // container.
            sc.setChainRoot(getChainRoot());
        }

        // This check is independent of the StateMulticaster check, so a child may be registered in
        // both roles.
        if (aComponent instanceof MWCommandChain) {

            // Appends the command listener to the end of the command chain.
            fLastTargetInChain.setNextTarget((MWCommandChain) aComponent);

            // Finds the new end of the command chain.
            fLastTargetInChain = (MWCommandChain) aComponent;
            MWCommandChain temp = null;
            // The added child may already carry its own chain of targets, so the walk moves the
            // cached tail to the true last link. For example, adding A whose chain is A->B->C
            // leaves the tail at C.
            while ((temp = fLastTargetInChain.getNextTarget()) != null) {
                fLastTargetInChain = temp;
            }

            // This is the last step of the method either way.
            return;
        }
    }

    /**
     * If this component is a StateMulticaster, then the containership
     * broadcast mechanism will remove the component from the containership relationship.
     * If this component is a chained command listener it will be removed from the
     * command chain.
     *
     * @param aComponent the component to remove from the containership relationship
     */
    protected void checkAndRemoveStateContainer(Component aComponent)
    {
        if (aComponent instanceof StateMulticaster) {
            removeStateContainer((StateMulticaster) aComponent);
        }

        if (aComponent instanceof MWCommandChain) {

            // Removes this component as a command listener.
            MWCommandChain commandChild = (MWCommandChain) aComponent;
            // The scan starts at this panel, the head of the chain, to find the link just before
            // the child.
            MWCommandChain commandChainControl = this;
            MWCommandChain temp = null;
            // The comparison is by identity, and the loop stops with commandChainControl on the
            // child's predecessor.
            while ((temp = commandChainControl.getNextTarget()) != commandChild) {
                commandChainControl = temp;
            }
            // The child is spliced out and whatever followed it is reattached. For example,
            // P->A->B with A removed gives P->B. A's own next link is left unchanged.
            commandChainControl.setNextTarget(temp.getNextTarget());

            // Keeps the cached end of the command chain valid.
            if (fLastTargetInChain == commandChild) {
                // If the removed child was the cached tail, its predecessor becomes the tail so
                // that later adds link after the right element.
                fLastTargetInChain = commandChainControl;
            }
        }
    }
}
