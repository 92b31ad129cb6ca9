package com.mathworks.toolbox.images.util;

public abstract class ResamplingFilter {

    /**
     * k should be less than getWidth
     */
    public abstract double f(double k);
    /**
     * Full support width of f: box covers (-0.5, 0.5] for width 1, linear covers [-1, 1] for width
     * 2.
     */
    public abstract double getWidth();
}
