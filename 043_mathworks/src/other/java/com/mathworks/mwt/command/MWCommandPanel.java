package com.mathworks.mwt.command;

import com.mathworks.mwt.MWPanel;

import java.awt.LayoutManager;

/**
 * MWCommandPanel is an MWPanel that implements MWCommandChain. It provides the
 * basic functionality of a MWPanel and allows implementation of the command
 * chain.
 */
public class MWCommandPanel extends MWPanel implements MWCommandChain
{
    /**
     * Same chain linking as MWCommandAdapter, for a panel. Both fields stay null until the routing
     * system sets them.
     */
    private MWCommandChain  fNextTarget;
    private MWCommandCenter fCommandCenter;

    /**
     * Create an empty panel. There is no next target
     * in the command chain.
     */
    public MWCommandPanel()
    {
        super();
    }

    /**
     * Create an empty panel with the layout specified. There is no next target
     * in the command chain.
     */
    public MWCommandPanel(LayoutManager l)
    {
        super(l);
    }

    public void setNextTarget(MWCommandChain nt)
    {
        fNextTarget = nt;
    }

    public final MWCommandChain getNextTarget()
    {
        return fNextTarget;
    }

    public void setCommandCenter(MWCommandCenter cc)
    {
        fCommandCenter = cc;
    }

    public final MWCommandCenter getCommandCenter()
    {
        return fCommandCenter;
    }

    public void doCommand(int commandID)
    {
        // Read once so the null check and the call use the same reference.
        MWCommandChain nt = fNextTarget;

        if (nt != null)
        {
            nt.doCommand(commandID);
        }
    }

    public boolean isCommandEnabled(int commandID)
    {
        MWCommandChain nt = fNextTarget;

        if (nt != null)
        {
            return nt.isCommandEnabled(commandID);
        }
        else
        {
            // At the end of the chain every command counts as enabled.
            return true;
        }
    }
}
