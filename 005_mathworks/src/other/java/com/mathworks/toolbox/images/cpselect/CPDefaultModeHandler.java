package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.AbstractModeHandler;
import com.mathworks.toolbox.images.ImageScrollPane;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class CPDefaultModeHandler extends AbstractModeHandler {
    private ControlPoint fTarget = null;
   
    // PRE: pane != null
    // Constructor: CPDefaultModeHandler
    // Post: Creates a new CPDefaultModeHandler object.
    public CPDefaultModeHandler( ImageScrollPane pane ) {
        super( pane ); 
    }

    // Notified when a point is selected, so that its
    // pair can be made the active one.

    private ActionListener fChangeActivePairActionListener = null;

    void setChangeActivePairActionListener( ActionListener l ) {
        fChangeActivePairActionListener = l;
    }

    ActionListener getChangeActivePairActionListener() {
        return fChangeActivePairActionListener;
    }

    /**
     * Keeps the key handler's target in step with the mouse target so keyboard moves act on the
     * same point; null clears both.
     */
    void setTarget( ControlPoint target ) {
        fTarget = target; 

	getCPScrollPane().getCPKeyHandler().setTarget( target );
    }

    ControlPoint getTarget() { return fTarget; }
    
    public void mousePressed( MouseEvent e ){
	super.mousePressed( e );
	getScrollPane().getImPanel().toImageCoordinates( e.getX(), e.getY() );
	// A miss stores null, so a following drag moves nothing.
	setTarget( hit( e.getX(), e.getY() ) );
	getScrollPane().getImPanel().requestFocus();
	if ( ( getTarget() != null ) && ( fChangeActivePairActionListener != null) ) {
	    // The event source is the pair of the hit point, not the point itself.
	    fChangeActivePairActionListener.actionPerformed( new ActionEvent( getTarget().getPair(), 
									  0, 
									  "change_active_pair"));
	}
    }

    public void mouseDragged( MouseEvent e ) {
      Point2D imcoints = getScrollPane().getImPanel().toImageCoordinates( e.getX(),
									  e.getY() );

	if ( getTarget() != null ){
	    // dragPoint leaves out-of-image positions unapplied. The pairs listener is still fired on
	    // every drag event and must be set beforehand.
	    getTarget().dragPoint( imcoints.getX(), imcoints.getY(), getCPScrollPane() );
	    // notify that the pairs have changed
	    getCPScrollPane().firePairsChangeListener();
	} 
    }

    // POST: Returns the first ControlPoint whose screen location lies
    // within the hit radius of (x, y) in screen coordinates.
    // Otherwise, returns null.
    private ControlPoint hit( double x,
			      double y ) {
 
	// Each point is compared in screen coordinates, so the hit radius is in screen pixels whatever
	// the zoom. Where points overlap, the first in vector order wins.
	for( int i = 0; i < getCPScrollPane().getPoints().size(); i++ ) {
	    ControlPoint trial = getCPScrollPane().getPoint( i );	    
	    Point p2d = getCPScrollPane().getCPPanel().toScreenCoordinates( trial );
	    trial = new ControlPoint( p2d.x, p2d.y );
	    if ( trial.hit( x, y ) ) {
		// Returns the stored point, not the temporary screen-space copy.
		return getCPScrollPane().getPoint( i );
	    }
	}
	return null;
    }

    CPScrollPane getCPScrollPane(){
	// Only valid when the handler was built with a CPScrollPane; otherwise the cast throws
	// ClassCastException.
	CPScrollPane temp = (CPScrollPane)getScrollPane();
	return temp;
    }

    public void setCursor(){
	getScrollPane().getClient().setCursor( Cursor.getDefaultCursor() );
    }
}
