/*
 * Final return message answering a ConnectionInitMessage; the trigger value it is built with goes
 * unchanged to DefaultFinalReturnMessage.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * Return from {@link ConnectionInitMessage}.
 */
public class ConnectionInitReturnMessage extends DefaultFinalReturnMessage {
    private static final long serialVersionUID = 1L;

    protected ConnectionInitReturnMessage(long trigger) {
        super(trigger);
    }
}
