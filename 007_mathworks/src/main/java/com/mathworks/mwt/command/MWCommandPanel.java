/*
 * Panel that is also a link in a command chain, forwarding like MWCommandAdapter: commands go to
 * the next target, and enablement is the next target's answer, or true when none is set. The
 * command center reference is only stored and returned here.
 */
package com.mathworks.mwt.command;

import com.mathworks.mwt.MWPanel;

import java.awt.LayoutManager;

public class MWCommandPanel extends MWPanel implements MWCommandChain {

    private MWCommandChain fNextTarget;
    private MWCommandCenter fCommandCenter;

    public MWCommandPanel() {
        super();
    }

    public MWCommandPanel(LayoutManager layout) {
        super(layout);
    }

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
