package com.mathworks.toolbox.distcomp.pmode;

/**
 * Signals that a lab started up successfully.
 */
class LabStartupSucceeded implements StartupSucceeded {
}
