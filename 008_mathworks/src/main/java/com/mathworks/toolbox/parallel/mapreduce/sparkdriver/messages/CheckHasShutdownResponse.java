/*
 * Reply carrying one boolean that says whether the driver has shut down. It defaults to false, so
 * a response built without setting the flag reports not shut down.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverResponse;

public final class CheckHasShutdownResponse extends SparkIntegDriverResponse {

    private static final long serialVersionUID = 1L;

    private boolean fHasShutdown = false;

    public boolean hasShutdown() {
        return fHasShutdown;
    }

    public void setHasShutdown(final boolean hasShutdown) {
        fHasShutdown = hasShutdown;
    }

    /**
     * Chaining setter that returns this instance.
     */
    public CheckHasShutdownResponse withHasShutdown(final boolean hasShutdown) {
        setHasShutdown(hasShutdown);
        return this;
    }

    @Override
    public String toString() {
        return "CheckHasShutdownResponse{" +
                "fHasShutdown=" + fHasShutdown +
                '}';
    }
}
