package com.mathworks.toolbox.simulink.util.state;

import com.mathworks.mwt.MWGroupbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Groupbox that has the command listener and state generation and broadcasting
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
public class StateBroadcastingCmdGroupbox extends StateBroadcastingCmdPanel
{
    /**
     * All children are put into this inner groupbox, and the panel itself holds only the groupbox.
     */
    private MWGroupbox fGroupbox;

    /**
     * Creates a state broadcasting groupbox with the specified label and style.
     *
     * @param aLabel The String object used for this groupbox.
     * @param aStyle The style for this groupbox, from among LABEL_BOLD, LABEL_ITALIC, LABEL_PLAIN, and TOP_SEPARATOR.
     */
    public StateBroadcastingCmdGroupbox(String aLabel, int aStyle)
    {
        // A BorderLayout lets the single inner groupbox fill the whole panel.
        super(new BorderLayout());
        fGroupbox = new MWGroupbox(aLabel, aStyle);
        // This goes through the parent class's add() so the groupbox becomes the panel's direct
        // child. This class's own add() would try to put the groupbox inside itself.
        super.add(fGroupbox);
    }

    /**
     * Creates a state broadcasting groupbox with the specified label.
     *
     * @param aLabel The String object used for this groupbox.
     */
    public StateBroadcastingCmdGroupbox(String aLabel)
    {
        // A BorderLayout lets the single inner groupbox fill the whole panel.
        super(new BorderLayout());
        fGroupbox = new MWGroupbox(aLabel);
        super.add(fGroupbox);
    }

    /**
     * Creates an empty state broadcasting groupbox.
     */
    public StateBroadcastingCmdGroupbox()
    {
        // A BorderLayout lets the single inner groupbox fill the whole panel.
        super(new BorderLayout());
        fGroupbox = new MWGroupbox();
        super.add(fGroupbox);
    }

    /**
     * Appends the specified component to the end of this container.
     * @param aComponent The MWComponent to add.
     * @return The added component.
     */
    public Component add(Component aComponent)
    {
        // The child sits inside fGroupbox, but it is wired into this panel's state container list
        // and command chain. Registration happens before the component is placed.
        checkAndAddStateContainer(aComponent);
        return fGroupbox.add(aComponent);
    }

    /**
     * Appends the specified component to the end of this container.
     * @param aName The String name to add.
     * @param aComponent The MWComponent to add.
     * @return The added component.
     */
    public Component add(String aName, Component aComponent)
    {
        // This is the same registration as the other add() overloads, done before the groupbox
        // receives the component.
        checkAndAddStateContainer(aComponent);
        return fGroupbox.add(aName, aComponent);
    }

    /**
     * Inserts the specified component at the specified position in this container.
     * @param aComponent The MWComponent to insert. Must be non- null.
     * @param aIndex The position in the container where the component should be inserted.
     * @return The added component.
     */
    public Component add(Component aComponent, int aIndex)
    {
        // This is the same registration as the other add() overloads, done before the groupbox
        // receives the component.
        checkAndAddStateContainer(aComponent);
        return fGroupbox.add(aComponent, aIndex);
    }

    /**
     * Appends the specified component to the end of this container.
     * If the current layout manager does not support an instance of the specified object,
     * this method raises an IllegalArgumentException.
     * @param aComponent The MWComponent to add.
     * @param aConstraints An object representing layout constraints.
     */
    public void add(Component aComponent, Object aConstraints)
    {
        // This is the same registration as the other add() overloads, done before the groupbox
        // receives the component.
        checkAndAddStateContainer(aComponent);
        fGroupbox.add(aComponent, aConstraints);
    }

    /**
     * Inserts the specified component at the specified position in this container. If
     * the current layout manager does not support an instance of the specified object, this
     * method raises an IllegalArgumentException.
     * @param aComponent The MWComponent to insert.
     * @param aConstraints An object representing layout constraints.
     * @param aIndex The index where the component should be added with -1 indicating the appends the component at the end of the container.
     */
    public void add(Component aComponent, Object aConstraints, int aIndex)
    {
        // This is the same registration as the other add() overloads, done before the groupbox
        // receives the component.
        checkAndAddStateContainer(aComponent);
        fGroupbox.add(aComponent, aConstraints, aIndex);
    }

    /**
     * Removes the MWComponent at the specified position from this container.
     * @param aIndex The index of the component to remove, in the range 0 -1.
     */
    public void remove(int aIndex)
    {
        // The component is fetched before removal, because once remove(aIndex) runs the index no
        // longer refers to it. The index counts the groupbox's children, not the panel's.
        Component component = fGroupbox.getComponent(aIndex);
        fGroupbox.remove(aIndex);
        // Here unregistration follows the groupbox removal, which is the opposite order to
        // StateBroadcastingCmdPanel.remove().
        checkAndRemoveStateContainer(component);
    }

    /**
     * Removes the specified component from this container.
     * @param aComponent The MWComponent to remove. Must be non-null.
     */
    public void remove(Component aComponent)
    {
        fGroupbox.remove(aComponent);
        checkAndRemoveStateContainer(aComponent);
    }

    /**
     * Removes all components from this container.
     */
    public void removeAll()
    {
        // Only the groupbox's children are cleared, and the groupbox stays attached to the panel.
        // They leave the command chain first.
        for (int i = fGroupbox.getComponentCount() - 1; i >= 0; i--)
            checkAndRemoveStateContainer(fGroupbox.getComponent(i));
        fGroupbox.removeAll();
        // The state container list is emptied in one step rather than child by child.
        removeAllStateContainers();
    }

    /**
     * Returns true if the font will be included in insets.
     * @return Shall the font be included in insets.
     */
    public boolean getIncludeFontInInsets()
    {
        // This reports the inner groupbox setting; the outer panel is not consulted.
        return fGroupbox.getIncludeFontInInsets();
    }

    /**
     * Sets if the font will be included in insets.
     * @param aIncludeFontInInsets Shall the font be included in insets.
     */
    public void setIncludeFontInInsets(boolean aIncludeFontInInsets)
    {
        fGroupbox.setIncludeFontInInsets(aIncludeFontInInsets);
    }

    /**
     * Gets the String label used for this groupbox.
     * @return The String label used for this groupbox.
     */
    public String getLabel()
    {
        return fGroupbox.getLabel();
    }

    /**
     * Sets the String object used for this groupbox.
     * @param aLabel The String object used for this groupbox.
     */
    public void setLabel(String aLabel)
    {
        fGroupbox.setLabel(aLabel);
    }

    /**
     * Gets the style for this groupbox.
     * @return The style for this groupbox, from among LABEL_BOLD, LABEL_ITALIC, LABEL_PLAIN, and TOP_SEPARATOR.
     */
    public int getStyle()
    {
        return fGroupbox.getStyle();
    }

    /**
     * Sets the style for this groupbox.
     * @param aStyle The style for this groupbox, from among LABEL_BOLD, LABEL_ITALIC, LABEL_PLAIN, and TOP_SEPARATOR.
     */
    public void setStyle(int aStyle)
    {
        fGroupbox.setStyle(aStyle);
    }

    /**
     * Gets the margins object.
     * @return The margins object.
     */
    public Insets getMargins()
    {
        return fGroupbox.getMargins();
    }

    /**
     * Sets the margins object.
     * @param aMargins The margins object.
     */
    public void setMargins(Insets aMargins)
    {
        fGroupbox.setMargins(aMargins);
    }

    /**
     * Returns the insets of the contained groupbox.
     * @return The insets object.
     */
    public final Insets getInsets()
    {
        // Declared final, so subclasses always report the inner groupbox's insets rather than the
        // panel's own.
        return fGroupbox.getInsets();
    }

    /**
     * Sets the layout manager for this container.
     * @param aLayoutManager The LayoutManager object.
     */
    public void setLayoutManager(LayoutManager aLayoutManager)
    {
        // This sets the layout of the inner groupbox, where the children are placed. The panel's
        // own BorderLayout stays in place because setLayout() is not what is called.
        fGroupbox.setLayout(aLayoutManager);
    }
}
