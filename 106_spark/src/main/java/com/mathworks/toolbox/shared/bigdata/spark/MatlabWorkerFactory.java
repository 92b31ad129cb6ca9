package com.mathworks.toolbox.shared.bigdata.spark;

import org.apache.hadoop.conf.Configuration;

/**
 * Worker factory type used to initialize MATLAB workers.
 */
public interface MatlabWorkerFactory {
    /**
     * Method which initializes this factory from the specified configuration.
     * @param configuration The Configuration property to initialize this factory with.
     * @throws InterruptedException 
     */
    void initialize( final Configuration configuration ) throws InterruptedException;

    /**
     * Method which creates a MATLAB interface for evaluating MATLAB functions.
     * @return A MATLAB worker which can evaluate MATLAB functions.
     * @throws InterruptedException 
     */
    MatlabWorker createMatlabWorker() throws InterruptedException;
}
