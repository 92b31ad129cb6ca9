package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.SessionMessage;

/**
 * Denotes the startup has worked.
 */
interface StartupSucceeded extends SessionMessage {
}
