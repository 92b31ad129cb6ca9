package com.mathworks.ddux;

/**
 * DduxDataCapabilities defines the capabilities of a data key/value event
 * monitor.
 */
public class DduxDataCapabilities {
  
    /**
     * Package-private with no setter; it stays 0 unless package code assigns it.
     */
    int maxNumberOfKeyValuePairs = 0; 
    
    int getMaxNumberOfKeyValuePairs() {
	return maxNumberOfKeyValuePairs;
    }
 
}
