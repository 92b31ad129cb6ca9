package com.mathworks.mwt.command;

/** A component that holds the command center of its window. */
public interface MWCommandCenterOwner {
    MWCommandCenter getCommandCenter();
}
