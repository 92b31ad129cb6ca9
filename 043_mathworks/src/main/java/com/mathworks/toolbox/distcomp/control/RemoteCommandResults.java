package com.mathworks.toolbox.distcomp.control;

import java.io.Serializable;

/**
 * <p>
 * Interface for objects returned by {@link RemoteCommand#run()} that should not
 * be displayed.
 * </p>
 * <p>
 * To return data to the client, add accessor methods to a class which
 * implements this interface and make sure that each of those accessor methods
 * starts with "get" followed by a capital letter.
 * </p>
 */
public interface RemoteCommandResults extends MDCSCommandResults, Serializable
{}
