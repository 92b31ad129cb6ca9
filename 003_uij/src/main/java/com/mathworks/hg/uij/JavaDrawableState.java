package com.mathworks.hg.uij;

import java.awt.BasicStroke;
import java.awt.geom.Rectangle2D;
import java.util.EnumSet;

/**
 * What the renderer draws with, as the engine sets it for a JavaDrawable: clip, line width, style
 * (stipple pattern and factor), caps and joins, point size, smoothing, the colormap and texture,
 * and how markers are clipped. A setter marks what it changed dirty, so that the drawable updates
 * its graphics only then, and marks it clean after.
 */
public class JavaDrawableState {
    public enum DirtyFlag { Clip, Stroke, PointSize }

    private final EnumSet<DirtyFlag> fDirty = EnumSet.allOf(DirtyFlag.class);
    private Rectangle2D fClip;
    private float fLineWidth = 1;
    private int fLineStipple = 0xFFFF;
    private int fLineStippleFactor = 1;
    private int fCapStyle = BasicStroke.CAP_BUTT;
    private int fJoinStyle = BasicStroke.JOIN_MITER;
    private float fPointSize = 1;
    private boolean fLineSmoothing;
    private boolean fAlignVertexCenters;
    private ColorMap fColormap;
    private TextureMap fTexture;
    private int fMarkerClippingType = JavaDrawable.MARKER_CLIPPING_TYPE_NONE;

    public boolean isDirty(DirtyFlag flag) {
        return fDirty.contains(flag);
    }

    public void markClean(DirtyFlag flag) {
        fDirty.remove(flag);
    }

    public Rectangle2D getClip() {
        return fClip;
    }

    public void setClip(Rectangle2D clip) {
        fClip = clip;
        fDirty.add(DirtyFlag.Clip);
    }

    public float getLineWidth() {
        return fLineWidth;
    }

    public void setLineWidth(float width) {
        fLineWidth = width;
        fDirty.add(DirtyFlag.Stroke);
    }

    public int getLineStipple() {
        return fLineStipple;
    }

    public int getLineStippleFactor() {
        return fLineStippleFactor;
    }

    public void setLineStipple(int pattern, int factor) {
        fLineStipple = pattern;
        fLineStippleFactor = factor;
        fDirty.add(DirtyFlag.Stroke);
    }

    public int getCapStyle() {
        return fCapStyle;
    }

    public int getJoinStyle() {
        return fJoinStyle;
    }

    public void setCapAndJoin(int capStyle, int joinStyle) {
        fCapStyle = capStyle;
        fJoinStyle = joinStyle;
        fDirty.add(DirtyFlag.Stroke);
    }

    public float getPointSize() {
        return fPointSize;
    }

    public void setPointSize(float size) {
        fPointSize = size;
        fDirty.add(DirtyFlag.PointSize);
    }

    public boolean getLineSmoothing() {
        return fLineSmoothing;
    }

    public void setLineSmoothing(boolean on) {
        fLineSmoothing = on;
    }

    public boolean getAlignVertexCenters() {
        return fAlignVertexCenters;
    }

    public void setAlignVertexCenters(boolean on) {
        fAlignVertexCenters = on;
    }

    public ColorMap getColormap() {
        return fColormap;
    }

    public void setColormap(ColorMap colormap) {
        fColormap = colormap;
    }

    public TextureMap getTexture() {
        return fTexture;
    }

    public void setTexture(TextureMap texture) {
        fTexture = texture;
    }

    public int getMarkerClippingType() {
        return fMarkerClippingType;
    }

    public void setMarkerClippingType(int type) {
        fMarkerClippingType = type;
    }
}
