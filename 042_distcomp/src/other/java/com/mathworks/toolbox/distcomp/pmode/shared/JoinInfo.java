/*
 * Describes how a peer joins a group: its group UUID, handshake timeout, connect attempts, and
 * barrier behaviour.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;
import java.util.UUID;

public interface JoinInfo extends Serializable {
   UUID getGroupUUID();
   long getHandShakeTimeout();
   int getConnectAttempts();
   String getLogString();
   boolean peersConnectingAsGroupShareBarrier();

}
