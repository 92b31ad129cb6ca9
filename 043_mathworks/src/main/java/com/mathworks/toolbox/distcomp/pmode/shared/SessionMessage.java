package com.mathworks.toolbox.distcomp.pmode.shared;

/*
 * Marker interface that identifies session messages used for PMODE only. Session messages
 * have a specific meaning within PMODE to change session state.
 */
public interface SessionMessage extends ControlMessage {
}
