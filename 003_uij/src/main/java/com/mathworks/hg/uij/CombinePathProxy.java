/*
 * Creates one CombinePathStrategy on first use and returns that same one until closeInstance
 * clears it.
 */
package com.mathworks.hg.uij;

public class CombinePathProxy extends AbstractPathProxy {
    @Override
    public PathStrategy getInstance() {
        if (fPathStrategy == null) {
            fPathStrategy = new CombinePathStrategy();
        }
        return fPathStrategy;
    }
}
