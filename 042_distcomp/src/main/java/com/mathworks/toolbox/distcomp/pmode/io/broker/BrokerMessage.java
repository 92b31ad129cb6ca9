package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

import java.util.UUID;

/**
 * The messages between a brokered peer and the broker: each belongs to the connection group
 * that the broker pairs acceptors and connectors in.
 */
interface BrokerMessage extends Message {

    UUID getGroupUuid();
}
