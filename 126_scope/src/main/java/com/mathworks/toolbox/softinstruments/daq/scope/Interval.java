package com.mathworks.toolbox.softinstruments.daq.scope;

/**
  * An Interval represents the start and end values along
  * any one axis in a canvas. Looking at a Canvas as a Cartesian plane, 
  * an interval determines all the <I>x</I> or <I>y</I> points between 
  * (and including) the start and the end values.
  */

public class Interval {

  /**
   * start need not be below end; the constructor stores both as given.
   */
  public double start = 0.0;
  public double end = 0.0;

  public Interval( double a, double b){
    start = a;
    end = b;
  }
}
