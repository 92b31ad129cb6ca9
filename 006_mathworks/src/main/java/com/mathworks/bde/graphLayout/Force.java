package com.mathworks.bde.graphLayout;

/** A force of the layout, summed component by component. */
public class Force {
    public double x;
    public double y;
}
