package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;

/**
 Used to begin the shutdown process for the LabApp
 */
class InitiateLabShutdown implements Shutdown {}
