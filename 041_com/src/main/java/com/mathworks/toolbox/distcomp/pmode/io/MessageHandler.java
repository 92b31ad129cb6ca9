/*
 * Handles received messages: ordinary ones come with a channel dispatcher and their size in bytes
 * and may throw any exception, while control messages take neither.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.ChannelDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;

public interface MessageHandler {
    void handleMessage(final PmodeSerializable serializableMessage,
                       final ChannelDispatcher<Message> dispatcher,
                       final long sizeBytes)
                       throws Exception;

	void handleControlMessage(PmodeSerializable serializableMessage);
}
