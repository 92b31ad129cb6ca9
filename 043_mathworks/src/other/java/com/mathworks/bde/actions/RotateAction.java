package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * Rotates all selected blocks about their common center
 * Rotate direction can be changed by negating the angle
 */
public class RotateAction extends BDEAbstractAction {
    /**
     * Always replaced by the constructor argument. With screen y pointing down, a positive angle
     * turns blocks clockwise on screen.
     */
    private double angleToRotate = Math.PI / 20.0;

    public RotateAction(BDEAppContext context, double angle) {
        super("Rotate Selected Elements", context);
        this.angleToRotate = angle;
   }

    /**
     * Rotates all selected elements by angleToRotate radians.
     *
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        Diagram diagram = context.getFocusDiagram();
        if (diagram == null) {
            return;
        }
        // The pivot is the center of the bounding box of getActionElements(), not each block's own
        // center.
        Collection elements = diagram.getActionElements();

        Rectangle r = DiagramElement.getElementsBounds(elements);
        // Halving as a double keeps half-pixel centers, so odd sizes do not shift the pivot.
        double x = r.x + r.width / 2.0;
        double y = r.y + r.height / 2.0;
        rotateBlock(diagram, elements, x, y);
    }

    /**
     * Rotates the element about (x_cm, y_cm)
     */
    protected void rotateBlock(Diagram diagram, Collection<DiagramElement> selRef, double x_cm, double y_cm) {
        // collection of block elements to move
        Block[] elvec = DiagramElement.toBlockArray(selRef);
        Rectangle r = new Rectangle();

        // With no blocks among the elements nothing is moved.
        if (elvec.length > 0) {
            int[] x_offsets = new int[elvec.length];
            int[] y_offsets = new int[elvec.length];

            // move each block in the block array
            for (int i = 0; i < elvec.length; i++) {
                elvec[i].getBounds(r);
                double x_el = r.x + r.width / 2.0;
                double y_el = r.y + r.height / 2.0;

                // shift cm zero
                double dx = x_el - x_cm;
                double dy = y_el - y_cm;

                // find and increment angle
                double ang = Math.atan2(dy, dx);
                double rad = Math.sqrt(dx * dx + dy * dy);
                ang += this.angleToRotate;

                dx = rad * Math.cos(ang);
                dy = rad * Math.sin(ang);

                // reset cm for direct translation
                x_el = x_cm + dx;
                y_el = y_cm + dy;

                // now shift relative to top left
                x_el = x_el - r.width / 2.0;
                y_el = y_el - r.height / 2.0;
                // Rounding to whole pixels on every rotation means repeated small turns can drift
                // slightly.
                x_offsets[i] = (int) Math.round(x_el);
                y_offsets[i] = (int) Math.round(y_el);
            }
            // All blocks are repositioned in one call rather than one at a time.
            diagram.getDiagramManager().setBlocksXY(elvec,x_offsets,y_offsets,false);
        }
    }

    public double getAngleToRotate() {
        return this.angleToRotate;
    }
    public void setAngleToRotate(double angle) {
         this.angleToRotate = angle;
    }
}
