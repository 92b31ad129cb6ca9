package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.toolbox.simulink.util.state.StateContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CustomMWCombobox extends MWCombobox implements MWCommandSource, ActionListener
{
	private MWLabel fTextLabel = null;
	private StateContainer fParentStateContainer = null;
	private MWCommandTarget fTarget = null;
    private int fCommand;

    /**
     * Both constructors register the combobox as its own action listener, so its actions reach the
     * target as fCommand.
     */
    public CustomMWCombobox(String text, String[] items, MWLabel textLabel)
	{ 		
		super(text, items);
		// assign text label
		fTextLabel = textLabel;
		// assign action listener
       	this.addActionListener(this);
	}
	
    /**
     * The label may be null; setEnabled then changes only the combobox.
     */
    public CustomMWCombobox(MWLabel textLabel)
	{ 		
		// assign text label
		fTextLabel = textLabel;

		// assign action listener
       	this.addActionListener(this);
	}
	
    public void setEnabled(boolean enabled)
    {
        // The label follows the combobox's enabled state so the two grey out together. A repeated
        // value changes nothing.
        if (enabled != isEnabled())
        {
        	super.setEnabled(enabled);
        	if (fTextLabel != null)
        		fTextLabel.setEnabled(enabled);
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
        // This goes through setEnabled, so the label is updated too.
        if (enable != isEnabled())
            setEnabled(enable);
    }

    /**
     * Handle action events, issuing the assigned command to the assigned target.
     *
     * @param event The input event being handled.
     */
    public void actionPerformed(ActionEvent event)
    {
        // Actions that arrive before setTarget is called are dropped.
        if (fTarget != null)
        {
            fTarget.doCommand(fCommand);
        }
    }

   
}
