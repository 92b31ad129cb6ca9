package com.mathworks.toolbox.distcomp.control;

import java.io.Serializable;

/**
 * Results of running an MDCSCommand return one of these to the
 * MDCSCommandSender
 */
public interface MDCSCommandResults extends Serializable {
    // NB: No methods are defined here. Inheriting classes contain the data members
    // to return from running a command.
}
