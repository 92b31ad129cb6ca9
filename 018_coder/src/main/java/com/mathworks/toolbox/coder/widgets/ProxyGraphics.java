package com.mathworks.toolbox.coder.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A graphics context that hands every call to the one it wraps. A subclass changes the calls it
 * overrides (a capped alpha, for example) and makes the contexts that {@link #create()} returns
 * of its own kind, so painting through a child context is changed the same way.
 */
public abstract class ProxyGraphics extends Graphics2D {

    private final Graphics2D fDelegate;

    protected ProxyGraphics(Graphics2D delegate) {
        fDelegate = delegate;
    }

    /** A proxy of this kind around a context created from the wrapped one. */
    protected abstract ProxyGraphics createChildGraphics(Graphics2D g2d);

    @Override
    public Graphics create() {
        return createChildGraphics((Graphics2D) fDelegate.create());
    }

    @Override
    public void addRenderingHints(java.util.Map a0) {
        fDelegate.addRenderingHints(a0);
    }

    @Override
    public void clip(java.awt.Shape a0) {
        fDelegate.clip(a0);
    }

    @Override
    public void draw(java.awt.Shape a0) {
        fDelegate.draw(a0);
    }

    @Override
    public void drawGlyphVector(java.awt.font.GlyphVector a0, float a1, float a2) {
        fDelegate.drawGlyphVector(a0, a1, a2);
    }

    @Override
    public boolean drawImage(java.awt.Image a0, java.awt.geom.AffineTransform a1, java.awt.image.ImageObserver a2) {
        return fDelegate.drawImage(a0, a1, a2);
    }

    @Override
    public void drawImage(java.awt.image.BufferedImage a0, java.awt.image.BufferedImageOp a1, int a2, int a3) {
        fDelegate.drawImage(a0, a1, a2, a3);
    }

    @Override
    public void drawRenderableImage(java.awt.image.renderable.RenderableImage a0, java.awt.geom.AffineTransform a1) {
        fDelegate.drawRenderableImage(a0, a1);
    }

    @Override
    public void drawRenderedImage(java.awt.image.RenderedImage a0, java.awt.geom.AffineTransform a1) {
        fDelegate.drawRenderedImage(a0, a1);
    }

    @Override
    public void drawString(java.lang.String a0, float a1, float a2) {
        fDelegate.drawString(a0, a1, a2);
    }

    @Override
    public void drawString(java.lang.String a0, int a1, int a2) {
        fDelegate.drawString(a0, a1, a2);
    }

    @Override
    public void drawString(java.text.AttributedCharacterIterator a0, float a1, float a2) {
        fDelegate.drawString(a0, a1, a2);
    }

    @Override
    public void drawString(java.text.AttributedCharacterIterator a0, int a1, int a2) {
        fDelegate.drawString(a0, a1, a2);
    }

    @Override
    public void fill(java.awt.Shape a0) {
        fDelegate.fill(a0);
    }

    @Override
    public java.awt.Color getBackground() {
        return fDelegate.getBackground();
    }

    @Override
    public java.awt.Composite getComposite() {
        return fDelegate.getComposite();
    }

    @Override
    public java.awt.GraphicsConfiguration getDeviceConfiguration() {
        return fDelegate.getDeviceConfiguration();
    }

    @Override
    public java.awt.font.FontRenderContext getFontRenderContext() {
        return fDelegate.getFontRenderContext();
    }

    @Override
    public java.awt.Paint getPaint() {
        return fDelegate.getPaint();
    }

    @Override
    public java.lang.Object getRenderingHint(java.awt.RenderingHints.Key a0) {
        return fDelegate.getRenderingHint(a0);
    }

    @Override
    public java.awt.RenderingHints getRenderingHints() {
        return fDelegate.getRenderingHints();
    }

    @Override
    public java.awt.Stroke getStroke() {
        return fDelegate.getStroke();
    }

    @Override
    public java.awt.geom.AffineTransform getTransform() {
        return fDelegate.getTransform();
    }

    @Override
    public boolean hit(java.awt.Rectangle a0, java.awt.Shape a1, boolean a2) {
        return fDelegate.hit(a0, a1, a2);
    }

    @Override
    public void rotate(double a0, double a1, double a2) {
        fDelegate.rotate(a0, a1, a2);
    }

    @Override
    public void rotate(double a0) {
        fDelegate.rotate(a0);
    }

    @Override
    public void scale(double a0, double a1) {
        fDelegate.scale(a0, a1);
    }

    @Override
    public void setBackground(java.awt.Color a0) {
        fDelegate.setBackground(a0);
    }

    @Override
    public void setComposite(java.awt.Composite a0) {
        fDelegate.setComposite(a0);
    }

    @Override
    public void setPaint(java.awt.Paint a0) {
        fDelegate.setPaint(a0);
    }

    @Override
    public void setRenderingHint(java.awt.RenderingHints.Key a0, java.lang.Object a1) {
        fDelegate.setRenderingHint(a0, a1);
    }

    @Override
    public void setRenderingHints(java.util.Map a0) {
        fDelegate.setRenderingHints(a0);
    }

    @Override
    public void setStroke(java.awt.Stroke a0) {
        fDelegate.setStroke(a0);
    }

    @Override
    public void setTransform(java.awt.geom.AffineTransform a0) {
        fDelegate.setTransform(a0);
    }

    @Override
    public void shear(double a0, double a1) {
        fDelegate.shear(a0, a1);
    }

    @Override
    public void transform(java.awt.geom.AffineTransform a0) {
        fDelegate.transform(a0);
    }

    @Override
    public void translate(double a0, double a1) {
        fDelegate.translate(a0, a1);
    }

    @Override
    public void translate(int a0, int a1) {
        fDelegate.translate(a0, a1);
    }

    @Override
    public void clearRect(int a0, int a1, int a2, int a3) {
        fDelegate.clearRect(a0, a1, a2, a3);
    }

    @Override
    public void clipRect(int a0, int a1, int a2, int a3) {
        fDelegate.clipRect(a0, a1, a2, a3);
    }

    @Override
    public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5) {
        fDelegate.copyArea(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public void dispose() {
        fDelegate.dispose();
    }

    @Override
    public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) {
        fDelegate.drawArc(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public boolean drawImage(java.awt.Image a0, int a1, int a2, java.awt.Color a3, java.awt.image.ImageObserver a4) {
        return fDelegate.drawImage(a0, a1, a2, a3, a4);
    }

    @Override
    public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, java.awt.Color a5, java.awt.image.ImageObserver a6) {
        return fDelegate.drawImage(a0, a1, a2, a3, a4, a5, a6);
    }

    @Override
    public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, java.awt.Color a9, java.awt.image.ImageObserver a10) {
        return fDelegate.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10);
    }

    @Override
    public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, java.awt.image.ImageObserver a9) {
        return fDelegate.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
    }

    @Override
    public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, java.awt.image.ImageObserver a5) {
        return fDelegate.drawImage(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public boolean drawImage(java.awt.Image a0, int a1, int a2, java.awt.image.ImageObserver a3) {
        return fDelegate.drawImage(a0, a1, a2, a3);
    }

    @Override
    public void drawLine(int a0, int a1, int a2, int a3) {
        fDelegate.drawLine(a0, a1, a2, a3);
    }

    @Override
    public void drawOval(int a0, int a1, int a2, int a3) {
        fDelegate.drawOval(a0, a1, a2, a3);
    }

    @Override
    public void drawPolygon(int[] a0, int[] a1, int a2) {
        fDelegate.drawPolygon(a0, a1, a2);
    }

    @Override
    public void drawPolyline(int[] a0, int[] a1, int a2) {
        fDelegate.drawPolyline(a0, a1, a2);
    }

    @Override
    public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
        fDelegate.drawRoundRect(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) {
        fDelegate.fillArc(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public void fillOval(int a0, int a1, int a2, int a3) {
        fDelegate.fillOval(a0, a1, a2, a3);
    }

    @Override
    public void fillPolygon(int[] a0, int[] a1, int a2) {
        fDelegate.fillPolygon(a0, a1, a2);
    }

    @Override
    public void fillRect(int a0, int a1, int a2, int a3) {
        fDelegate.fillRect(a0, a1, a2, a3);
    }

    @Override
    public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
        fDelegate.fillRoundRect(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public java.awt.Shape getClip() {
        return fDelegate.getClip();
    }

    @Override
    public java.awt.Rectangle getClipBounds() {
        return fDelegate.getClipBounds();
    }

    @Override
    public java.awt.Color getColor() {
        return fDelegate.getColor();
    }

    @Override
    public java.awt.Font getFont() {
        return fDelegate.getFont();
    }

    @Override
    public java.awt.FontMetrics getFontMetrics(java.awt.Font a0) {
        return fDelegate.getFontMetrics(a0);
    }

    @Override
    public void setClip(int a0, int a1, int a2, int a3) {
        fDelegate.setClip(a0, a1, a2, a3);
    }

    @Override
    public void setClip(java.awt.Shape a0) {
        fDelegate.setClip(a0);
    }

    @Override
    public void setColor(java.awt.Color a0) {
        fDelegate.setColor(a0);
    }

    @Override
    public void setFont(java.awt.Font a0) {
        fDelegate.setFont(a0);
    }

    @Override
    public void setPaintMode() {
        fDelegate.setPaintMode();
    }

    @Override
    public void setXORMode(java.awt.Color a0) {
        fDelegate.setXORMode(a0);
    }
}
