package com.mathworks.matlabserver.msscommon.common;

/**
 * Stand-in for the host's server-messaging common library: the container of messages a
 * MessageProducer hands out. The project only passes it through.
 */
public class MessageContainerDO {
}
