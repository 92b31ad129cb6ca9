/*
 * Common root type that MExecutorImpl routes to eval or interrupt.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

public abstract class MExecutorCommand extends MCommand {
}
