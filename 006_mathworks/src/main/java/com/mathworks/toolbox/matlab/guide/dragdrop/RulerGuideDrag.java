package com.mathworks.toolbox.matlab.guide.dragdrop;

import com.mathworks.mwt.MWUtils;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.RulerGuide;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * This class handles dragging RulerGuides around the LayoutArea
 *
 */
public final class RulerGuideDrag extends DragTracker {

    /**
     * Null when built with the orientation-only constructor; a guide is then created on release.
     */
    private RulerGuide fGuide;

    //The location the mouse went down at
    private Point fStartPt;

    /**
     * Null until the first drag or release, so the first erase in mouseDragged draws nothing.
     */
    private Point fCurrentPt;

    /**
     * 0 places the guide by x as a vertical line; any other value places it by y as a horizontal
     * line.
     */
    private int fOrientation;

    public RulerGuideDrag(LayoutArea layoutArea, RulerGuide guide) {
        super(layoutArea);
        fGuide = guide;
        fOrientation = guide.getOrientation();
    }

    /**
     * No guide exists yet; one is added on release only if it lands at a coordinate above 0.
     */
    public RulerGuideDrag(LayoutArea layoutArea, int orientation) {
        super(layoutArea);
        fOrientation = orientation;
    }

    public void mousePressed(MouseEvent e) {
        fStartPt = e.getPoint();
        //If this event wasn't forwarded to the focuswidget then the
        //coordinates will need to be mapped to the layoutarea's
        //coordinate system
        if (e.getComponent() != fLayoutArea) {
            fStartPt = MWUtils.mapFromComponentToComponent(fStartPt,
                                                           e.getComponent(),
                                                           fLayoutArea);
        }
    }

    public void mouseDragged(MouseEvent e) {
        Graphics g = getXORGraphics(true);

        // With XOR drawing, drawing the same line twice restores the pixels, so this erases the
        // line left by the previous drag event before the point moves.
        drawDragGuide(g);

        //figure out the new params
        fCurrentPt = e.getPoint();
        //If this event wasn't forwarded to the focuswidget then the
        //coordinates will need to be mapped to the layoutarea's
        //coordinate system
        if (e.getComponent() != fLayoutArea) {
            fCurrentPt = MWUtils.mapFromComponentToComponent(fCurrentPt,
                                                             e.getComponent(),
                                                             fLayoutArea);
        }

        // Draws at the new point; this line stays until the next drag or release erases it.
        drawDragGuide(g);
        g.dispose();
        g = null;
    }

    public void mouseReleased(MouseEvent e) {
        Graphics g = getXORGraphics(true);

        // The erase must happen before fCurrentPt is updated, or the old line would stay on
        // screen.
        drawDragGuide(g);

        g.dispose();
        g = null;

        //figure out the new params
        fCurrentPt = e.getPoint();
        //If this event wasn't forwarded to the focuswidget then the
        //coordinates will need to be mapped to the layoutarea's
        //coordinate system
        if (e.getComponent() != fLayoutArea) {
            fCurrentPt = MWUtils.mapFromComponentToComponent(fCurrentPt,
                                                             e.getComponent(),
                                                             fLayoutArea);
        }

        // A release at or before the area's origin (x = -5, or x = 0) removes an existing guide
        // and never creates a new one.
        if (fOrientation == 0) {
            if (fCurrentPt.x <= 0) {
                if (fGuide != null) {
                    fLayoutArea.getGrid().removeGuide(fGuide);
                    fLayoutArea.repaint();
                }
            } else {
                if (fGuide == null) {
                    fGuide = new RulerGuide(fCurrentPt.x, fOrientation);
                    fLayoutArea.getGrid().addGuide(fGuide);
                } else {
                    fGuide.setLocation(fCurrentPt.x);
                }
                fLayoutArea.repaint();
            }
        }
        else {
            if (fCurrentPt.y <= 0) {
                if (fGuide != null) {
                    fLayoutArea.getGrid().removeGuide(fGuide);
                    fLayoutArea.repaint();
                }
            } else {
                if (fGuide == null) {
                    fGuide = new RulerGuide(fCurrentPt.y, fOrientation);
                    fLayoutArea.getGrid().addGuide(fGuide);
                } else {
                    fGuide.setLocation(fCurrentPt.y);
                }
                fLayoutArea.repaint();
            }
        }

    }

    private void drawDragGuide(Graphics g) {

        // Skips drawing until a drag or release has set a point.
        if (fCurrentPt != null) {
            if (fOrientation == 0) {
                g.drawLine(fCurrentPt.x, 0, fCurrentPt.x,
                           fLayoutArea.getSize().height);
            }
            else {
                g.drawLine(0, fCurrentPt.y, fLayoutArea.getSize().width,
                           fCurrentPt.y);
            }
        }
    }

}
