package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The <code>CustomMWTList</code> class represents a component which contains a vertically scrolling list
 * of items, selectable to various degrees.
 *
 * So far this class only exists as an <code>MWCommandSource</code>
 */
public class CustomMWTList extends MWTList implements MWCommandSource, ItemListener
{
    /**
     * Instance Data Section
     */
    private MWCommandTarget fTarget = null;
    /**
     * Only item events are forwarded, so this list has a single command code.
     */
    private int fCommand;

    /** Constructor */
    public CustomMWTList()
    {
        // Defaults are enable false, sortable false and selection mode 1. Every shorter
        // constructor fills in these same values and ends in the three-argument one.
        this(false, false, 1);
    }

    /** Constructor */
    public CustomMWTList(boolean enable)
    {
        this(enable, false, 1);
    }

    /** Constructor */
    public CustomMWTList(int selectionMode)
    {
        this(false, false, selectionMode);
    }

    /** Constructor */
    public CustomMWTList(boolean enable, int selectionMode)
    {
        this(enable, false, selectionMode);
    }

    /** Constructor */
    public CustomMWTList(boolean enable, boolean sortable)
    {
        this(enable, sortable, 1);
    }

    /** Constructor */
    public CustomMWTList(boolean enable, boolean sortable,
        int selectionMode)
    {
        // The listener is registered here, so every constructor forwards item events, since all of
        // them chain to this one.
        super(enable, sortable, selectionMode);

        // assign item listener
       	this.addItemListener(this);
    }

    /** Set the destination target object for any serviced Command objects */
    public void setTarget(MWCommandTarget target)
    {
        fTarget = target;
    }

    /** Return the object responsible for servicing any serviced Command objects */
    public MWCommandTarget getTarget()
    {
        return fTarget;
    }

    /** Set the command object to be serviced by the assigned Command to the assigned Target */
    public void setCommand(int command)
    {
        fCommand = command;
    }

    /** Return the object responsible for servicing any serviced Command objects */
    public int getCommand()
    {
        return fCommand;
    }

    /** Enable or disable the command source */
    public void enableCommand(boolean enable)
    {
        // Do nothing command source
    }

     /**
     * Handle state change events, issuing an appropriate command when an item is selected.
     * @param event The input event being handled.
     */
    public void itemStateChanged(ItemEvent event)
    {
        // enableCommand does nothing, so clearing the target is the only way to stop commands. A
        // null target drops item events.
        if (fTarget != null)
        {
            fTarget.doCommand(fCommand);
        }
    }
   
}
