/*
 * Forwards commands and enablement queries along a chain of targets. doCommand passes each command
 * to the next target, or drops it when no next target is set. isCommandEnabled defers to the next
 * target and answers true at the end of the chain.
 */
package com.mathworks.mwt.command;

public class MWCommandAdapter implements MWCommandChain {

    private MWCommandChain fNextTarget;
    private MWCommandCenter fCommandCenter;

    public void setNextTarget(MWCommandChain target) {
        fNextTarget = target;
    }

    public final MWCommandChain getNextTarget() {
        return fNextTarget;
    }

    public void setCommandCenter(MWCommandCenter cc) {
        fCommandCenter = cc;
    }

    public final MWCommandCenter getCommandCenter() {
        return fCommandCenter;
    }

    public void doCommand(int command) {
        if (fNextTarget != null) {
            fNextTarget.doCommand(command);
        }
    }

    public boolean isCommandEnabled(int command) {
        if (fNextTarget == null) {
            return true;
        } else {
            return fNextTarget.isCommandEnabled(command);
        }
    }
}
