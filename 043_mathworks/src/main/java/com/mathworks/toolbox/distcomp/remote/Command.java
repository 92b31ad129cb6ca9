package com.mathworks.toolbox.distcomp.remote;

import java.io.Serializable;

/**
 * Marker interface for command types; serializable, as the remote execution service receives them.
 */
public interface Command extends Serializable {
}
