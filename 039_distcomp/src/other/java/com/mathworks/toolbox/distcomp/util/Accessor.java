package com.mathworks.toolbox.distcomp.util;

/**
 * Interface for JobManager and MLWorker information-retrieval operations.
 */
public interface Accessor {
    /**
     * Get an array of MLWorkers.
     *
     * @param scheme Scheme identifier.
     * @return Array of the located MLWorkers.
     */
    public Object[] getMLWorkers( String scheme )
        throws AccessorException;

    /**
     * Get an array of all jobmanagers.
     *
     * @param scheme Scheme identifier.
     * @return An array of all the located jobManagers.
     */
    public Object[] getJobManagers( String scheme )
        throws AccessorException;

    /**
     * Get an array of <code>limit</code> jobmanagers or less.
     *
     * @param scheme Scheme identifier.
     * @param limit Maximum number of jobmanagers to be returned.
     * @return An array of jobManagers, up to <code>limit</code>.
     */
    public Object[] getJobManagers( String scheme, int limit )
        throws AccessorException;

    /**
     * Discover <code>MJS</code> instances.
     *
     * @return Array whose elements each contain information about an instance of <code>MJS</code>.
     */
    public Object[] discoverMJS()
        throws AccessorException;
}
