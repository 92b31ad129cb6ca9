package com.mathworks.toolbox.distcomp.mjs.service;

/**
 * Interface for everyone that uses a Service Configuration.
 */
public interface ServiceConfiguration
{
    /**
     * Base directory for persistent state; PersistentServiceID builds its own subdirectories
     * beneath it.
     */
    public String getPersistenceDirectory();

    public void close();

    public void destroy();
}
