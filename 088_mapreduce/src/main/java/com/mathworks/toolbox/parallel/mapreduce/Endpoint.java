package com.mathworks.toolbox.parallel.mapreduce;

/**
 * Type-safe representation of an endpoint URL.
 */
public final class Endpoint {
    private final String fString;

    /**
     * Constructor.
     * 
     * @param string
     *            URL containing the endpoint information.
     */
    public Endpoint(final String string) {
        // Null is rejected only when assertions are enabled; otherwise it is stored and toString
        // returns null.
        assert string != null;
        fString = string;
    }

    @Override
    public String toString() {
        return fString;
    }
}
