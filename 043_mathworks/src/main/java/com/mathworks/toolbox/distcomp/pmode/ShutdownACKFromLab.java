package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;

/**
 * Command to notify the headnode that the lab is shutting down.
 */
class ShutdownACKFromLab implements Shutdown {
}
