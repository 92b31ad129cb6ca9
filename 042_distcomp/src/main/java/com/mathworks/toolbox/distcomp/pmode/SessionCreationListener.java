package com.mathworks.toolbox.distcomp.pmode;

/**
 * Listens for the SessionFactory to create a new Session; the name the desktop classes use for a
 * {@link SessionCreatedListener}.
 */
public interface SessionCreationListener extends SessionCreatedListener {
}
