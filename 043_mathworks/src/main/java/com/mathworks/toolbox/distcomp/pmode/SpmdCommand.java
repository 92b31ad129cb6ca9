package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

/**
 * Parent class for all commands sent to SPMD labs.
 */
public abstract class SpmdCommand extends MCommand {

}
