package com.mathworks.ide.filtermgr;

import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.text.MWTextAdapter;
import com.mathworks.mwt.text.MWTextEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
// FilterNameTextField
//

class FilterNameTextField extends MWTextField implements MWCommandSource, ActionListener {

private MWCommandTarget fTarget;
private int             fCommand;

private boolean         fLive;
/**
 * Both the Enter action and the text listener compare against fLastVal, so one edit sends the
 * command once. Starting from "" means a first edit that leaves the field empty sends nothing.
 */
private String          fLastVal = "";

    FilterNameTextField(MWCommandCenter theCenter, int theCommand)
        /*
        Register with the command center and send the command whenever
        the text changes.
        */
    {
        super();
        theCenter.addCommandSource(this, theCommand);
        fCommand = theCommand;
        fLive = true;
        addActionListener(this);
        // fLive is set just above, so the listener is always attached and every text change can
        // send the command.
        if (fLive)
          getModel().addTextListener(new FilterNameTextHandler());

		
    }
    
    public void actionPerformed(ActionEvent theEvent)
      {
      // Nothing is sent without a target or when the text equals the last sent value. Pressing
      // Enter after a live change already sent the command does nothing.
      if (fTarget != null && !getText().equals(fLastVal))
        {
        fLastVal = getText();
        fTarget.doCommand(fCommand);
        }
      }    

    public void setTarget(MWCommandTarget theTarget)
        /*
        Set the target object for our command.
         */
    {
        fTarget = theTarget;
    }

    public MWCommandTarget getTarget()
        /*
        Returns the target object for our command.
         */
    {
        return fTarget;
    }

    public void setCommand(int theCommand)
        /*
        Set the command that this item executes.
        */
    {
        fCommand = theCommand;
    }

    public int getCommand()
        /*
        Return the command that this item executes.
        */
    {
        return fCommand;
    }

    public void enableCommand(boolean theFlag)
        /*
        Enable or disable this item.
        */
    {
        if (theFlag != isEnabled())
            setEnabled(theFlag);
    }
		
    private class FilterNameTextHandler extends MWTextAdapter
      {
      public void textChanged(MWTextEvent theEvent)
        {
        // This mirrors actionPerformed. Whichever path fires first records the text, so the other
        // path skips that same text.
        if (fTarget != null && fLive && !getText().equals(fLastVal))
          {
          fLastVal = getText();
          fTarget.doCommand(fCommand);
          }
        
        }
      
      }
}
