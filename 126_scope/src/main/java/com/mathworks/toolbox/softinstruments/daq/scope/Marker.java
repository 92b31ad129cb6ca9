/*
 * Describes how the scope draws a point marker and builds one from a marker name. The static
 * getMarker factory maps each supported name to a concrete subclass, and passes polygon vertex
 * tables for the filled shapes. Subclasses draw through paint. Size, interval, edge color and face
 * color are plain properties kept here for subclasses to read.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Color;
import java.awt.Graphics;

public abstract class Marker {

    /**
     * Every vertex table below lies within a unit box centred on the origin, from -0.5 to 0.5 on
     * each axis.
     */
    private static final double halfSize = 0.5;
    private static final double[] square_xp={-halfSize,halfSize,halfSize,-halfSize};
    private static final double[] square_yp={-halfSize,-halfSize,halfSize,halfSize};
    private static final double[] diamond_xp={-halfSize,0,halfSize,0};
    private static final double[] diamond_yp={0,halfSize,0,-halfSize};
    /**
     * Each triangle table lists three vertices, and the one with a zero coordinate is the apex,
     * for example (0,-0.5) for "^" and (-0.5,0) for "<".
     */
    private static final double[] up_xp={0,halfSize,-halfSize};
    private static final double[] up_yp={-halfSize,halfSize,halfSize};
    private static final double[] down_xp={0,halfSize,-halfSize};
    private static final double[] down_yp={halfSize,-halfSize,-halfSize};
    private static final double[] left_xp={-halfSize,halfSize,halfSize};
    private static final double[] left_yp={0,halfSize,-halfSize};
    private static final double[] right_xp={-halfSize,-halfSize,halfSize};
    private static final double[] right_yp={-halfSize,halfSize,0};
    private static final double[] pentagram_xp={0.14,0.5,0.2,0.32,0,-0.32,-0.2,-0.5,-0.14,0};
    private static final double[] pentagram_yp={-0.14583333333333334,-0.14583333333333334,0.14,0.5,0.28,0.5,0.14,-0.14583333333333334,-0.14583333333333334,-0.5};

    private static final double[] hexagram_xp={0,4.0/23.0,1/2.0,7.0/23.0,1/2.0,4.0/23.0,0,-4.0/23.0,-1/2.0,-7.0/23.0,-1/2.0,-4.0/23.0};
    private static final double[] hexagram_yp={1/2.0,0.25,0.25,0,-0.25,-0.25,-1/2.0,-0.25,-0.25,0,0.25,0.25};

    /**
     * These defaults apply until a setter is called: size 6, interval 1, a black edge, and no face
     * color (null).
     */
    protected int markerSize=6;
    protected int markerInterval=1;
    protected Color markerEdgeColor=Color.black;
    protected Color markerFaceColor=null;


    abstract public void paint(Graphics g, int[] xp, int[] yp, int count);

    /**
     * Matching is exact and case-sensitive through String.equals. A null name throws
     * NullPointerException, and any unlisted name, including "none", returns null, so callers must
     * handle a null marker. "+", "x" and "*" all produce a LineMarker, differing only in the
     * integer passed to it.
     */
    public static Marker getMarker(String markerName) {
        if (markerName.equals("+")) {
            return new LineMarker(1);
        } else if (markerName.equals("x")) {
            return new LineMarker(2);
        } else if (markerName.equals("*")) {
            return new LineMarker(3);
        } else if (markerName.equals("o")) {
            return new CircleMarker();
        } else if (markerName.equals(".")) {
            return new DotMarker();
        } else if (markerName.equals("square")) {
            return new FilledMarker(square_xp,square_yp);
        } else if (markerName.equals("diamond")) {
            return new FilledMarker(diamond_xp,diamond_yp);
        } else if (markerName.equals("v")) {
            return new FilledMarker(down_xp,down_yp);
        } else if (markerName.equals("^")) {
            return new FilledMarker(up_xp,up_yp);
        } else if (markerName.equals(">")) {
            return new FilledMarker(right_xp, right_yp);
        } else if (markerName.equals("<")) {
            return new FilledMarker(left_xp,left_yp);
        } else if (markerName.equals("pentagram")) {
            return new FilledMarker(pentagram_xp,pentagram_yp);
        } else if (markerName.equals("hexagram")) {
            return new FilledMarker(hexagram_xp,hexagram_yp);
        } else {
            return null;
        }
    }

    public void setMarkerSize(int size){
      markerSize=size;
    }

    public int getMarkerSize(){
      return markerSize;
    }


    public void setMarkerInterval(int interval){
      markerInterval=interval;
    }

    public int getMarkerInterval(){
      return markerInterval;
    }


    public void setMarkerEdgeColor(Color color){
      markerEdgeColor=color;
    }

    public Color getMarkerEdgeColor(){
      return markerEdgeColor;
    }



    public void setMarkerFaceColor(Color color){
      markerFaceColor=color;
    }

    public Color getMarkerFaceColor(){
      return markerFaceColor;
    }

}
