/*
 * Stores an object and returns a long identifier for it.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import java.io.IOException;

public interface StorageContext {

    long store(Object arrayToStore) throws IOException, InterruptedException;

}
