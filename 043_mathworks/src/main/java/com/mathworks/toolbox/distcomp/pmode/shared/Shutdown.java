package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Marker interface identifying session shutdown messages
 */
public interface Shutdown extends ControlMessage {
}
