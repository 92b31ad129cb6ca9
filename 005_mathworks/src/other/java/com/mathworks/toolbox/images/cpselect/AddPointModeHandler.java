/*
 * Adds control points in add-point mode. On a mouse press the inherited handler first hit-tests
 * existing points. Only when nothing was hit, and the click maps inside the image, does it create
 * a point at the image coordinates, make it the shared target, append it to the pane's points and
 * notify the listener.
 */
package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ImageScrollPane;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class AddPointModeHandler extends CPDefaultModeHandler { 

    // PRE: pane != null
    // Constructor: AddPointModeHandler
    // Post: Creates a new AddPointModeHandler object.
    public AddPointModeHandler( ImageScrollPane pane ) {
        super( pane ); // calls CPDefaultModeHandler constructor

    }

    private ActionListener fNewControlPointActionListener = null;

    void setNewControlPointActionListener( ActionListener l ) {
        fNewControlPointActionListener = l;
    }

    ActionListener getNewControlPointActionListener() {
        return fNewControlPointActionListener;
    }

    public void mousePressed( MouseEvent e ){
      // Must run first: it sets the target by hit-testing, so a click on an existing point selects
      // it instead of adding one.
      super.mousePressed( e );

      Point2D imcoints = getScrollPane().getImPanel().toImageCoordinates( e.getX(),
								e.getY() );

      // No existing point was hit: add a new one if the click lies inside the image.
      if ( getTarget() == null )
	{
	  // Bounds are inclusive; with width 100, x = 100 is accepted but x = 100.5 is not.
	  if( imcoints.getX() >= 0 && imcoints.getX() <=  getCPScrollPane().getCPPanel().getImageWidth() &&
	      imcoints.getY() >= 0 && imcoints.getY() <=  getCPScrollPane().getCPPanel().getImageHeight() 
	      )
	    {
	      ControlPoint newPoint = new ControlPoint(imcoints.getX(), imcoints.getY());
	      // Also hands the point to the key handler, so the keyboard moves the new point.
	      setTarget( newPoint );

	      getCPScrollPane().getPoints().addElement( getTarget() );
	      if (  getNewControlPointActionListener() != null ) 
		{ 
		  // The event source is the whole points vector, not the new point.
		  getNewControlPointActionListener().actionPerformed( new ActionEvent( getCPScrollPane().getPoints(), 0, 
										       "new_control_point"));
		}
	      
	    }
	}
    }

    public void setCursor(){
	getScrollPane().getClient().setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
    }
    
}
