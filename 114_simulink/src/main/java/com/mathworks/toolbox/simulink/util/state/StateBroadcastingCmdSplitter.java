package com.mathworks.toolbox.simulink.util.state;

import com.mathworks.mwt.MWSplitter;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * Splitter that has the command listener and state generation and broadcasting
 * capabilities provided by StateMulticastCmdPanel.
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
public class StateBroadcastingCmdSplitter extends StateBroadcastingCmdPanel
{
    /**
     * Children are placed inside this splitter, which is the panel's only direct child.
     */
    private MWSplitter fSplitter;

    /**
     * Creates a new splitter with default settings and no child components.
     */
    public StateBroadcastingCmdSplitter()
    {
        super(new BorderLayout());
        fSplitter = new MWSplitter();
        // This goes through the parent class's add() so the splitter becomes the panel's child.
        // This class's add() would put the splitter into itself.
        super.add(fSplitter);
    }

    /**
     * Creates a new splitter with the specified style and no child components.
     * @param aStyle The splitter's initial style.
     */
    public StateBroadcastingCmdSplitter(int aStyle)
    {
        super(new BorderLayout());
        fSplitter = new MWSplitter(aStyle);
        // This goes through the parent class's add() so the splitter becomes the panel's child.
        // This class's add() would put the splitter into itself.
        super.add(fSplitter);
    }

    /**
     * Creates a new splitter with the specified first and second components,
     * and the default style.
     * @param aComponent The MWComponent to use as the first child component.
     * @param aComponent2 The MWComponent to use as the second child component.
     */
    public StateBroadcastingCmdSplitter(Component aComponent, Component aComponent2)
    {
        super(new BorderLayout());
        // These components are handed to the splitter directly and never pass through add(), so
        // they are wired into the state list and command chain explicitly below.
        fSplitter = new MWSplitter(aComponent, aComponent2);
        // The first component is registered first, so it comes ahead of the second in both the
        // state list and the command chain.
        checkAndAddStateContainer(aComponent);
        checkAndAddStateContainer(aComponent2);
        // The splitter is added after both children are registered.
        super.add(fSplitter);
    }

    /**
     * Creates a new splitter with the specified first and second components, and
     * the specified style.
     * @param aComponent The MWComponent to use as the first child component.
     * @param aComponent2 The MWComponent to use as the second child component.
     * @param aStyle The splitter's initial style.
     */
    public StateBroadcastingCmdSplitter(Component aComponent, Component aComponent2, int aStyle)
    {
        super(new BorderLayout());
        // These components are handed to the splitter directly, so they are registered explicitly
        // below in first-then-second order.
        fSplitter = new MWSplitter(aComponent, aComponent2, aStyle);
        checkAndAddStateContainer(aComponent);
        checkAndAddStateContainer(aComponent2);
        // The splitter is added after both children are registered.
        super.add(fSplitter);
    }    

    /**
     * Appends the specified component to the end of this container, unless this
     * splitter currently hosts components in both of its panes: in this
     * case, the new component is then ignored.
     * @param aComponent The MWComponent to add.
     * @return The added component.
     */
    public Component add(Component aComponent)
    {
        // Every add() overload registers the component with this panel before handing it to the
        // splitter.
        checkAndAddStateContainer(aComponent);
        // This returns whatever the splitter's add() returns for the component.
        return fSplitter.add(aComponent);
    }

    /**
     * Appends the specified component to the end of this container, unless this
     * splitter currently hosts components in both of its panes: in this
     * case, the new component is then ignored.
     * @param aName The String name to add.
     * @param aComponent The MWComponent to add.
     * @return The added component.
     */
    public Component add(String aName, Component aComponent)
    {
        // This is the same registration as the other overloads, done before the splitter receives
        // the component.
        checkAndAddStateContainer(aComponent);
        return fSplitter.add(aName, aComponent);
    }

    /**
     * Inserts the specified component at the specified position in this container,
     * unless this splitter currently hosts components in both of its panes:
     * in this case, the new component is then ignored.
     * @param aComponent The MWComponent to insert. Must be non- null.
     * @param aIndex The position in the container where the component should be inserted.
     * @return The added component.
     */
    public Component add(Component aComponent, int aIndex)
    {
        // This is the same registration as the other overloads, done before the splitter receives
        // the component.
        checkAndAddStateContainer(aComponent);
        return fSplitter.add(aComponent, aIndex);
    }

    /**
     * Appends the specified component to the end of this container, unless this
     * splitter currently hosts components in both of its panes: in this
     * case, the new component is then ignored.
     * If the current layout manager does not support an instance of the specified object,
     * this method raises an IllegalArgumentException.
     * @param aComponent The MWComponent to add.
     * @param aConstraints An object representing layout constraints.
     */
    public void add(Component aComponent, Object aConstraints)
    {
        // This is the same registration as the other overloads, done before the splitter receives
        // the component.
        checkAndAddStateContainer(aComponent);
        fSplitter.add(aComponent, aConstraints);
    }

    /**
     * Inserts the specified component at the specified position in this container,
     * unless this splitter currently hosts components in both of its panes:
     * in this case, the new component is then ignored.
     * If the current layout manager does not support an instance of the specified object,
     * this method raises an IllegalArgumentException.
     * @param aComponent The MWComponent to insert.
     * @param aConstraints An object representing layout constraints.
     * @param aIndex The index where the component should be added with -1 indicating the appends the component at the end of the container.
     */
    public void add(Component aComponent, Object aConstraints, int aIndex)
    {
        // This is the same registration as the other overloads, done before the splitter receives
        // the component.
        checkAndAddStateContainer(aComponent);
        fSplitter.add(aComponent, aConstraints, aIndex);
    }

    /**
     * Gets the splitter's orientation.
     * @return The splitter's orientation, from among HORIZONTAL_SPLIT and VERTICAL_SPLIT.
     */
    public int getOrientation()
    {
        return fSplitter.getOrientation();
    }

    /**
     * Sets the splitter's orientation.
     * @param aOrientation The splitter's orientation, from among HORIZONTAL_SPLIT and VERTICAL_SPLIT.
     */
    public void setOrientation(int aOrientation)
    {
        fSplitter.setOrientation(aOrientation);
    }

    /**
     * Gets the Component contained in the first pane.
     * @return The MWComponent contained in the first pane.
     */
    public Component getFirstComponent()
    {
        return fSplitter.getFirstComponent();
    }

    /**
     * Places the Component in the first pane of the splitter.
     * The Component may be replaced at any time.
     * @param aComponent The MWComponent.
     */
    public void setFirstComponent(Component aComponent)
    {
        // The component is placed in the pane first and registered afterwards, which is the
        // reverse of the order used by add().
        Component oldComponent = fSplitter.getFirstComponent();
        fSplitter.setFirstComponent(aComponent);
        checkAndRemoveStateContainer(oldComponent);
        checkAndAddStateContainer(aComponent);
    }

    /**
     * Gets the Component contained in the second pane.
     * @return The MWComponent contained in the second pane.
     */
    public Component getSecondComponent()
    {
        return fSplitter.getSecondComponent();
    }

    /**
     * Places the Component in the second pane of the splitter.
     * The Component may be replaced at any time.
     * @param aComponent The MWComponent.
     */
    public void setSecondComponent(Component aComponent)
    {
        // The component is placed in the pane first and registered afterwards, which is the
        // reverse of the order used by add().
        Component oldComponent = fSplitter.getSecondComponent();
        fSplitter.setSecondComponent(aComponent);
        checkAndRemoveStateContainer(oldComponent);
        checkAndAddStateContainer(aComponent);
    }

    /**
     * Gets the Divider position.
     * @return The splitter's current divider location, in pixels.
     */
    public int getDividerLocation()
    {
        return fSplitter.getDividerLocation();
    }

    /**
     * Sets the Divider position.
     * @param aDividerLocation The divider location.
     */
    public void setDividerLocation(int aDividerLocation)
    {
        // Integer arguments select this overload. Pass a double to use the relative form below.
        fSplitter.setDividerLocation(aDividerLocation);
    }

    /**
     * Sets the location of the divider in the splitter.
     * @param aDividerLocation The new location of this divider, expressed as a percentage of the available size of the splitter.
     */
    public void setDividerLocation(double aDividerLocation)
    {
        // A double argument selects this relative form, even one holding a whole number such as
        // 1.0.
        fSplitter.setDividerLocation(aDividerLocation);
    }

    /**
     * Removes the MWComponent at the specified position from this container.
     * @param aIndex The index of the component to remove, in the range 0 -1.
     */
    public void remove(int aIndex)
    {
        // The component is fetched before removal, while the index still refers to it. The index
        // counts the splitter's children, not the panel's.
        Component component = fSplitter.getComponent(aIndex);
        fSplitter.remove(aIndex);
        checkAndRemoveStateContainer(component);
    }

    /**
     * Removes the specified component from this container.
     * @param aComponent The MWComponent to remove. Must be non-null.
     */
    public void remove(Component aComponent)
    {
        // The splitter removes the component first, and unregistration follows.
        fSplitter.remove(aComponent);
        checkAndRemoveStateContainer(aComponent);
    }

    /**
     * Removes all components from this container.
     */
    public void removeAll()
    {
        // Removes the splitter's components from the command chain and the splitter, and clears
        // out all of the state containers.
        checkAndRemoveStateContainer(fSplitter.getFirstComponent());
        checkAndRemoveStateContainer(fSplitter.getSecondComponent());
        fSplitter.removeAll();
        // The whole state container list is emptied, and the splitter itself stays attached to the
        // panel.
        removeAllStateContainers();
    }

    /**
     * Gets the size of this splitter along the split axis, in pixels.
     * If this splitter's orientation is HORIZONTAL_SPLIT, this is the width; if
     * this splitter's orientation is VERTICAL_SPLIT, this is the height.
     * @return The size along the split axis.
     */
    public int getSizeAlongSplit()
    {
        return fSplitter.getSizeAlongSplit();
    }

    /**
     * Gets the size of this splitter across the split axis, in pixels.
     * If this splitter's orientation is HORIZONTAL_SPLIT, this is the height; if
     * this splitter's orientation is VERTICAL_SPLIT, this is the width.
     * @return The size across the split axis.
     */
    public int getSizeAcrossSplit()
    {
        return fSplitter.getSizeAcrossSplit();
    }

    /**
     * Returns true if both panes of this splitter are visible.
     * The individual view state of the panes is determined by their visibility
     * state.
     * @return True if the panes are in view.
     */
    public boolean bothPanesVisible()
    {
        return fSplitter.bothPanesVisible();
    }

    /**
     * Gets the style for this splitter.
     * @return The style for this splitter.
     */
    public int getStyle()
    {
        return fSplitter.getStyle();
    }

    /**
     * Sets the style for this splitter.
     * @param aStyle The style for this splitter.
     */
    public void setStyle(int aStyle)
    {
        fSplitter.setStyle(aStyle);
    }
}
