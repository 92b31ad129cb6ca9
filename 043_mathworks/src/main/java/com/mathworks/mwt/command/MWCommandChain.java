package com.mathworks.mwt.command;

/** A command target in a chain: it handles a command or passes it to the next target. */
public interface MWCommandChain extends MWCommandTarget {
    boolean isCommandEnabled(int command);
    void setNextTarget(MWCommandChain target);
    MWCommandChain getNextTarget();
    void setCommandCenter(MWCommandCenter cc);
}
