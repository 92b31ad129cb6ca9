package com.mathworks.bde.autopilot;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Drives a Block through its diagram view; the getters read the block and its style.
 */
public class APBlock extends APDiagramElement {
    
    public APBlock(DiagramView diagramView, Block block) {
        super(diagramView, block);
    }
    
    /**
     * Centre of the outer bounds, using integer division: bounds (10, 20, 31, 40) give (25, 40).
     */
    public Point getClickLocation() {
        final Rectangle boundingRect = this.element.getOuterBounds();
        return new Point(boundingRect.x + boundingRect.width/2,
                         boundingRect.y + boundingRect.height/2);        
    }
    
    /**
     * Move the block to a relative location.
     * @param dx horizontal offset
     * @param dy vertical offset
     */
    public void moveBlock(final int dx, final int dy) {
        // getLocation fills this point; the drag ends at that point offset by (dx, dy), e.g.
        // location (100, 50) with dx 10, dy -5 ends at (110, 45).
        Point point = new Point();
        
        this.element.getLocation(point);
        
        this.apdiagramview.clickAndDrag(point,
                                        new Point(point.x + dx,
                                                  point.y + dy));
    }
    
    /**
     * Move the block to an absolute location.
     * @param x target x coordinate
     * @param y target y coordinate
     */
    public void dragBlockTo(final int x, final int y) {
        // The drag runs from the block's location to (x, y), so the target is where that point is
        // dropped, not the block's centre.
        Point point = new Point();
        
        this.element.getLocation(point);
        
        this.apdiagramview.clickAndDrag(point,
                                        new Point(x,
                                                  y));
    }
    
    /**
     * Drag the block in to an absolute location (in the target diagram).
     * This method is essentially a wrapper for the AP drag routine.
     * @param targetDV target diagram view
     * @param x target x coordinate
     * @param y target y coordinate
     */
    public void dragBlockInTo(APDiagramView targetDV, final int x, final int y) {
        // p1 is filled by getLocation, and p2 is taken as a point in the target diagram.
        Point p1 = new Point();
        Point p2 = new Point(x, y);
        
        this.element.getLocation(p1);
        
        this.drag(p1, targetDV, p2);
    }
    
    public Color getBackground() {
        // These casts require the element passed to the constructor to be a Block.
        return ((Block)this.element).getBackground();
    }
    
	public Font getFont() {
        return ((Block)this.element) .getStyle().getFont();
    }
	
	public Color getTextColor() {
        return ((Block)this.element) .getStyle().getTextColor();
    }
	
	public int getTextLocation() {
        return ((Block)this.element) .getStyle().getTextPosition();
    }
	
	public Color getFaceColor() {
        return ((Block)this.element) .getStyle().getForeground ();
    }
	
	public int getShape() {
        return ((Block)this.element) .getStyle().getShape();
    }
	
	public boolean isShowingImage() {
        return ((Block)this.element) .getStyle().getUseIcon();
    }
	
	public String getImage() {
        return ((Block)this.element) .getStyle().getImageString();
    }
	
	public boolean isPinned() {
        return ((Block) this.element).isPinned();
    }
	
	public String getName() {
        return ((Block) this.getDiagramElement()).getName();
    }

	public Rectangle getOuterBounds() {
        // Returns a new Rectangle, so callers cannot change the block's bounds through the result.
        return new Rectangle(((Block) this.getDiagramElement()).getOuterBounds());
    }
	
}
