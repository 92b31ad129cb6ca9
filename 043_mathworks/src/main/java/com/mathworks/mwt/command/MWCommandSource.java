package com.mathworks.mwt.command;

/** A menu item or button that sends one command to a target, enabled as the command is. */
public interface MWCommandSource {
    void setCommand(int command);

    void setTarget(MWCommandTarget target);

    void enableCommand(boolean enable);
}
