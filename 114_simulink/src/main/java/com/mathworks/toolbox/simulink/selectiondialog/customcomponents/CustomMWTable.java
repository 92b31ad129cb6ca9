package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.table.TableData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Like CustomMWListbox, this routes table events to one target and leaves the rest of
 * CustomListWidget to subclasses.
 */
public abstract class CustomMWTable extends MWTable implements MWCommandSource, ActionListener, ItemListener, CustomListWidget
{
    /**
     * Instance Data Section
     */
    private MWCommandTarget fTarget = null;
    /**
     * Action events send fActionCommand and item events send fItemCommand to the same target.
     */
    private int fActionCommand;
    private int fItemCommand;

    /** default constructor */
    public CustomMWTable()
    {
		// assign action listener
       	this.addActionListener(this);
        // assign item listener
       	this.addItemListener(this);
    }

    public CustomMWTable(int row, int col)
	{ 		
		// call inherited method
	    super(row, col);
		// assign action listener
       	this.addActionListener(this);
        // assign item listener
       	this.addItemListener(this);
	}
	
    public CustomMWTable(TableData tableData)
	{ 		
		// call inherited method
	    super(tableData);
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
        // The MWCommandSource setCommand and getCommand address the action command. The item
        // command has its own accessors.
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

    /** Sets the new itemcommand value */
    public void setItemCommand(int command)
    {
        // The item command is kept apart from the action command so the target can tell item
        // events from action events.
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
    public void actionPerformed(ActionEvent event)
    {
        // enableCommand does nothing, so clearing the target is the way to silence both handlers.
        if (fTarget != null)
        {
            fTarget.doCommand(fActionCommand);
        }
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
        // As with action events, item events are dropped while no target is set.
        if (fTarget != null)
        {
            fTarget.doCommand(fItemCommand);
        }
    }

}
