package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class CustomMWChoice extends MWChoice implements MWCommandSource, ItemListener
{
	private MWLabel fTextLabel = null;
	private MWCommandTarget fTarget = null;
    private int fCommand;

	 /** protected constructor */
    protected CustomMWChoice()	{}

    /**
     * Registers itself as its own item listener, so every selection change is forwarded as
     * fCommand to the target.
     */
    public CustomMWChoice(MWLabel label)
	{ 	
		fTextLabel = label;
		// assign item listener
       	this.addItemListener(this);
	}
	
    public void setEnabled(boolean enabled)
    {
        // A repeated value changes nothing. Otherwise the label, if any, follows the choice so
        // both grey out together.
        if (enabled != isEnabled())
        {
        	super.setEnabled(enabled);
        	if (fTextLabel != null)
        		fTextLabel.setEnabled(enabled);
        }
    }
    
    /**
     * Handle state change events, issuing an appropriate command when an item is selected.
     * @param event The input event being handled.
     */
    public void itemStateChanged(ItemEvent event)
    {
        // With no target set, selection changes are dropped. The same fCommand is sent whichever
        // item was chosen.
        if (fTarget != null)
        {
            fTarget.doCommand(fCommand);
        }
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
        if (enable != isEnabled())
            setEnabled(enable);
    }
}
