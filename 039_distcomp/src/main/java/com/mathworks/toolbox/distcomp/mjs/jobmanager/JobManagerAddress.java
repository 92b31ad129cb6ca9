/*
 * Immutable pair of a job manager's URL and name, compared and hashed on both values and printed
 * as name@url.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

/**
 * Simple class that packages a JobManager's URL and its name. 
 */
public class JobManagerAddress {
    private final String  fUrl;
    private final String  fName;
    
    /**
     * Construct a JobManager address.
     */
    JobManagerAddress(String host, String name) {
        // These checks run only when assertions are enabled; otherwise a null is stored, and later
        // hashCode or equals throws NullPointerException.
        assert host != null : "URL must not be null";
        assert name != null : "Name must not be null";
        fUrl = host;
        fName = name;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        if (this == o)  {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final JobManagerAddress that = (JobManagerAddress) o;

        if (!fName.equals(that.fName)) {
            return false;
        }
        if (!fUrl.equals(that.fUrl)) {
            return false;
        }

        return true;
    }
    
    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int result;
        // Example: a URL hash of 10 and a name hash of 3 give 31*10+3 = 313; int overflow simply
        // wraps around.
        result = 31 * fUrl.hashCode();
        result = result + fName.hashCode();
        return result;
    }
    
    /** {@inheritDoc} */
    public String toString() {
        return fName + "@" + fUrl;
    }
}
