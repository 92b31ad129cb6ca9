/*
 * Immutable pairing of a URL and a name, compared and hashed on both strings and printed as
 * name@url, so it can serve as a map key.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

class JobManagerAddress {
    private final String fUrl;
    private final String fName;

    JobManagerAddress(String url, String name) {
        // These asserts run only with assertions enabled. Otherwise a null is stored and later
        // throws NullPointerException in equals or hashCode.
        assert url != null : "URL must not be null";
        assert name != null : "Name must not be null";

        this.fUrl = url;
        this.fName = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        JobManagerAddress other = (JobManagerAddress) o;

        if (!fName.equals(other.fName)) return false;
        if (!fUrl.equals(other.fUrl)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = fUrl.hashCode();
        result = 31 * result + fName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return fName + "@" + fUrl;
    }
}
