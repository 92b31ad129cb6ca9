package com.mathworks.toolbox.distcomp.pmode;

/**
 * Marker indicating that the client startup has succeeded.
 */
class ClientStartupSucceeded implements StartupSucceeded {
    // Intentionally empty
}
