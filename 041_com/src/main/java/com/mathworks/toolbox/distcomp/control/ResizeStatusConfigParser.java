/*
 * Builds a ResizeStatusCommand from the action, job manager name and maximum capacity entries of a
 * configuration file wrapper. The three strings go into the command unchanged, with no checks at
 * this point.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

public class ResizeStatusConfigParser {

    private ResizeStatusConfigParser() {
    }

    private static final String ACTION = "action"; //$NON-NLS-1$
    private static final String JOB_MANAGER_NAME = "jobManagerName"; //$NON-NLS-1$
    private static final String MAX_CAPACITY = "maxCapacity"; //$NON-NLS-1$

    public static ResizeStatusCommand createResizeStatusCommand(final ConfigFileWrapper cfw) throws ConfigurationException {
        final String action = cfw.getStringEntry(ACTION);
        final String jobManager = cfw.getStringEntry(JOB_MANAGER_NAME);
        final String maxCAtacity = cfw.getStringEntry(MAX_CAPACITY);

        return new ResizeStatusCommand(action, jobManager, maxCAtacity);
    }
}
