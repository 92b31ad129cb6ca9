package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.event.MouseEvent;

public class CustomMWButton extends MWButton
{
	public CustomMWButton(MWImageResource image, MWExclusiveGroup group)
	{ 
		super(image);
        this.setGroup(group);
	}
	
	public CustomMWButton(MWImageResource image)
	{ 
		super(image);
	}
	
	public CustomMWButton(String text)
	{ 
		super(text);
	}	
	
	/** 
     * Handle mouse release events; when the button state has changed,
     * notify the assigned MWCommandTarget.
     * @param me The mouse event being handled.
     */
    public void mouseReleased(MouseEvent me)
    {
        // The state is read before the base class handles the release. A command then fires only
        // when the release actually changed the button state, not on every click.
        boolean previousState = getState();
        super.mouseReleased(me);
        if (previousState != getState())
        {
	        MWCommandTarget commandTarget = getTarget();
	        if (commandTarget != null)
	        {
	            commandTarget.doCommand(getCommand());
	        }
        }
    }
}
