package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This class only routes listbox events to one command target. The rest of CustomListWidget is
 * left to subclasses.
 */
public abstract class CustomMWListbox extends MWListbox implements MWCommandSource, ActionListener, ItemListener, CustomListWidget
{
    /**
     * Instance Data Section
     */
    private MWCommandTarget fTarget = null;
    /**
     * Two command codes share one target. Action events send fActionCommand and item events send
     * fItemCommand, so the target can tell them apart.
     */
    private int fActionCommand;
    private int fItemCommand;

    /** default constructor */
    public CustomMWListbox()
    {
		// assign action listener
       	this.addActionListener(this);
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
        // The MWCommandSource command is the action command. The item command is set separately
        // through setItemCommand.
        fActionCommand = command;
    }

    /** Return the object responsible for servicing any serviced Command objects */
    public int getCommand()
    {
        return fActionCommand;
    }

    /** Enable or disable the command source */
    public void enableCommand(boolean enable)
    {
        // Do nothing command source
    }

    /**
     * Notify the assigned MWCommandTarget of the assigned Command
     * when a MWComponent has been selected.
     *
     * @param event The input event being handled.
     * @return void
     */
    public void actionPerformed(ActionEvent event)
    {
        if (fTarget != null)
        {
            fTarget.doCommand(fActionCommand);
        }
    }

    /** Sets the new itemcommand value */
    public void setItemCommand(int command)
    {
        fItemCommand = command;
    }

    /** Returns the current item command value */
    public int getItemCommand()
    {
        return fItemCommand;
    }

    /**
     * Notify the assigned MWCommandTarget of the assigned Command
     * when a MWComponent has been selected.
     *
     * @param event The input event being handled.
     * @return void
     */
    public void itemStateChanged(ItemEvent event)
    {
        // Without a target, both kinds of event are dropped.
        if (fTarget != null)
        {
            fTarget.doCommand(fItemCommand);
        }
    }

}
