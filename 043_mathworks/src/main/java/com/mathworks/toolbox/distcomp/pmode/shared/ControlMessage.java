package com.mathworks.toolbox.distcomp.pmode.shared;

/*
 * Marker interface that identifies messages for Session control. Control messages are
 * handled by the Engine Dispatcher rather than passed on to Jobs. For example:
 *  - Session startup
 *  - Session shutdown
 */
public interface ControlMessage extends Message {}
