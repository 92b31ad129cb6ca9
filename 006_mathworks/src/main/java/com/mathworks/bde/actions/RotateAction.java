package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.ElementCollection;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * RotateAction translates all selected elements about some rotation point
 */

public class RotateAction extends BDEAbstractAction {

    // angle to rotate- in radians- defaults to pi / 20
    private double angleToRotate = Math.PI / 20;
    
    public RotateAction(String title, String imageFileName, BDEAppContext context) {
        super(title, imageFileName, context);
    }
    
    public RotateAction(final BDEAppContext context, double angleToRotate) {
        super("Rotate Selected Elements",
              "playback_play.gif",
              context);
        this.angleToRotate = angleToRotate;
    }

    public void actionPerformed(final ActionEvent event) {
        final Diagram diagram = context.getFocusDiagram();
        if (diagram == null) return;
        
        final ElementCollection rotatingElements = diagram.getActionElements();        
        
        // get selection bounds
        final Rectangle bounds = rotatingElements.getElementsBounds();
        // Center of the bounding box of all action elements. Example: bounds (10, 20, 100, 40)
        // give (60, 40).
        double x0 = bounds.x + (bounds.width) / 2.0;
        double y0 = bounds.y + (bounds.height) / 2.0;
        
        diagram.deferPainting();
        
        // Only blocks are moved here; lines and other elements keep their coordinates.
        for (Iterator i = rotatingElements.getCollection().iterator(); i.hasNext(); ) {
            final DiagramElement elt = (DiagramElement)i.next();
            
            // rotate block about [x0, y0]
            if (elt instanceof Block) rotateBlock(elt, x0, y0);
        }
        
        diagram.stopDeferringPainting();
    }
    
    
    /**
     * Keep radius from COR constant and add angleToRotate
     * to the current theta.  update block location to correspond
     * to new [x, y] point.
    **/
    protected void rotateBlock(DiagramElement elt, double x0, double y0) {
         final Block block = (Block)elt;
         final Rectangle bounds = block.getBounds();
         int x = bounds.x;
         int y = bounds.y;
         int w = bounds.width;
         int h = bounds.height;
         
         // center
         final double cX = x + w / 2.0;
         final double cY = y + h / 2.0;
         
         // translate
         final double TX = cX - x0;
         final double TY = cY - y0;
         
         // atan2 covers all four quadrants and TX of 0. A block centered on the pivot has R of 0
         // and stays where it is.
         final double r = Math.atan2(TY, TX); // current angle about the center
         final double R = Math.sqrt(TX * TX + TY * TY); // distance to center
         final double newR = r + angleToRotate;
         
         // new X, new Y
         final double newX = R * Math.cos(newR);
         final double newY = R * Math.sin(newR);
         
         // Converts the rotated center back to a top-left corner. Example: offset (10, 0) rotated
         // by π/2 becomes (0, 10). Rounding to int can drift over repeated rotations.
         final int roundedX = (int)Math.round(x0 + newX - w / 2.0);
         final int roundedY = (int)Math.round(y0 + newY - h / 2.0);
         block.setLocation(roundedX, roundedY);
    }
    
    public double getAngleToRotate() {
        return angleToRotate;
    }
    
    public void setAngleToRotate(double angleToRotate) {
        this.angleToRotate = angleToRotate;
    }
}
