/*
 * Triangle kernel giving 1 - |k| for |k| <= 1, else 0; support width 2.
 */
package com.mathworks.toolbox.images.util;

public class LinearResamplingFilter extends ResamplingFilter {

    public double f(double _k) {
	double k = _k < 0 ? -_k : _k;

	if (k <= 1) {
	    return (1 - k);
	}

	return 0;
    }

    public double getWidth() {
	return 2;
    }
}
