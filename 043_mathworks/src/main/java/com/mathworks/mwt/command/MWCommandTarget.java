package com.mathworks.mwt.command;

/** Carries out numbered commands sent by menu items and buttons. */
public interface MWCommandTarget {
    void doCommand(int command);
}
