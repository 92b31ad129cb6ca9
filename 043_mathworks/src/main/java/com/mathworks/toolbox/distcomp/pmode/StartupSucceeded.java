package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.SessionMessage;

/**
 * Denotes the startup has worked.
 */
interface StartupSucceeded extends SessionMessage {

    /** Whether the process that started runs a 64-bit engine. */
    boolean supports64Bit();
}
