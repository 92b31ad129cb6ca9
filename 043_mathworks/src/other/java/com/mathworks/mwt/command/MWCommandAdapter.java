package com.mathworks.mwt.command;

/**
 * Simple adapter for the MWCommandChain interface that implements the chain
 * linking.
 */
public class MWCommandAdapter implements MWCommandChain
{
    /**
     * Both stay null until the routing system sets them; a null next target ends the chain.
     */
    private MWCommandChain  fNextTarget;
    private MWCommandCenter fCommandCenter;

    /**
     * Called by the command routing system to establish the chain linking.
     * It allows the owner to specify a command feedback target. This is
     * typically the parent component.
     * @param  nt    Next target in chain
     * @see #doCommand(int)
     * @see #getNextTarget()
     */
    public void setNextTarget(MWCommandChain nt)
    {
        fNextTarget = nt;
    }

    /**
     * Return the next link in the chain if previously specified. This is
     * normally the parent container.
     * @return  MWCommandChain
     * @see #doCommand(int)
     * @see #setNextTarget(MWCommandChain)
     */
    public final MWCommandChain getNextTarget()
    {
        return fNextTarget;
    }

    /**
     * Called by the command routing system to establish, or update the
     * command center that now owns this target.
     * @param  cc    A reference to the new command center
     * @see #getCommandCenter()
     */
    public void setCommandCenter(MWCommandCenter cc)
    {
        fCommandCenter = cc;
    }

    /**
     * Return the command center that owns this target.
     * @return A reference to the command center
     * @see #setCommandCenter(MWCommandCenter)
     */
    public final MWCommandCenter getCommandCenter()
    {
        return fCommandCenter;
    }

    /**
     * Passes the call on to the next target in the command routing chain.
     * @param  commandID    Corresponds to addCommand
     * @see com.mathworks.mwt.command.MWCommandChain#doCommand(int)
     */
    public void doCommand(int commandID)
    {
        // Read once so the null check and the call see the same reference, even if setNextTarget
        // runs in between.
        MWCommandChain nt = fNextTarget;

        // At the end of the chain the command is dropped silently.
        if (nt != null)
        {
            nt.doCommand(commandID);
        }
    }

    /**
     * Polls the next target in the command routing chain for the specified
     * command state.
     * @param  commandID    Corresponds to addCommand
     * @return true          By default
     * @see com.mathworks.mwt.command.MWCommandChain#isCommandEnabled(int)
     */
    public boolean isCommandEnabled(int commandID)
    {
        MWCommandChain nt = fNextTarget;

        if (nt != null)
        {
            return nt.isCommandEnabled(commandID);
        }
        else
        {
            // With no next target every command reports enabled, so an unlinked adapter never
            // disables anything.
            return true;
        }
    }
}
