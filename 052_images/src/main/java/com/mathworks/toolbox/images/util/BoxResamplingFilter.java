/*
 * Box kernel weighting 1 over (-0.5, 0.5] and 0 elsewhere; support width 1.
 */
package com.mathworks.toolbox.images.util;

public class BoxResamplingFilter extends ResamplingFilter {

    public double f(double _k) {
        if (_k > -0.5 && _k <= 0.5) {
            return 1;
        }
        
        return 0;
    }

    public double getWidth() {
	return 1;
    }
}
