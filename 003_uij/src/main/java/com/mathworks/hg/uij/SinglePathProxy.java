/*
 * Returns a fresh SinglePathStrategy per call and keeps none.
 */
package com.mathworks.hg.uij;

public class SinglePathProxy extends AbstractPathProxy {
 
    @Override
    public PathStrategy getInstance() {
        return new SinglePathStrategy();
    }
    
}
