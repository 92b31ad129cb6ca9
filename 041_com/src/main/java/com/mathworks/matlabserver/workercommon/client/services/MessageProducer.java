package com.mathworks.matlabserver.workercommon.client.services;

import com.mathworks.matlabserver.msscommon.common.MessageContainerDO;

/**
 * Common parent of the client services; each one exposes a MessageContainerDO.
 */
public interface MessageProducer {
    MessageContainerDO getMessageContainer();
}
