package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ImageScrollPane;
import com.mathworks.toolbox.images.MagnificationComboBox;

import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;

public class CPScrollPane extends ImageScrollPane {

  public static final int ADD_POINT_MODE = 10;
  public static final int ADD_PREDICT_POINT_MODE = 11;

    // Needed for magnification callback
    private ChangeListener fMagChangeListener;

    // Points model
    // Needed for points change callback
    private UndoableEditListener fCPUndoableEditListener = null; 

    // Notified when points of the pairs change
    private ChangeListener fPairsChangeListener = null;

    // Different listeners which make up the panning,zooming,
    // and adding/deleting of points activities and selection.
	
    private final CPDefaultModeHandler fCPDefaultModeHandler = new CPDefaultModeHandler( this );
    /**
     * Field initializers run after super(...) returns, so these handlers do not yet exist while
     * the ImageScrollPane constructor runs.
     */
    private final CPDefaultOverviewModeHandler fCPDefaultOverviewModeHandler = new CPDefaultOverviewModeHandler( this );	
    private final AddPointModeHandler fAddPointModeHandler = new AddPointModeHandler( this );
    private final AddPredictPointModeHandler fAddPredictPointModeHandler = new AddPredictPointModeHandler( this );

    // This key listener allows keyboard control of the currently 
    // targeted control point.

    private final CPKeyHandler fCPKeyHandler = new CPKeyHandler(this);
	
    // PRE: c != null
    // Post: Creates a new CPScrollPane object. 
    public CPScrollPane( JComponent c, BufferedImage image,
			 MagnificationComboBox magBox ){
	super( c, image, magBox ); // So surrogate client supports zooming & panning.
	// c must be a CPPanel: getCPPanel casts the client, and any other component throws
	// ClassCastException here.
	getCPPanel().addKeyListener( fCPKeyHandler );
    }
	
    // PRE: image != null and inPts != null
    // Constructor: CPScrollPane
    public CPScrollPane( BufferedImage image,
			 CPVector inPts,
			 MagnificationComboBox magBox ){
	// So surrogate client supports zooming & panning.
	this( new CPPanel( inPts ),
	      image, magBox );
    }
	
    // POST: Returns a reference to the contained CPPanel.
    public CPPanel getCPPanel(){
	// Returns the same component passed to the constructor, cast to CPPanel.
	return (CPPanel) getClient();
    }

    CPKeyHandler getCPKeyHandler(){
	return fCPKeyHandler;
    }

    // METHOD: makeCPDefaultModeCurrent
    // POST: This method installs the CPDefaultModeHandler as
    // as the mode handle which will respond to mouse input.
    void makeCPDefaultModeCurrent(){
	super.setCurrentModeHandler( fCPDefaultModeHandler );
    }

    // METHOD: makeCPDefaultOverviewModeCurrent
    // POST: This method installs the CPDefaultOverviewModeHandler
    // as the mode handle which will respond to mouse input.
    void makeCPDefaultOverviewModeCurrent(){
	super.setCurrentModeHandler( fCPDefaultOverviewModeHandler );
    }

    // METHOD: makeAddPointModeCurrent
    // ARGS: none
    // POST: This method installs the AddPointModeHandler as
    // as the mode handle which will respond to mouse input.
    void makeAddPointModeCurrent(){
	super.setCurrentModeHandler( fAddPointModeHandler );
    }

    // METHOD: makeAddPredictPointModeCurrent
    // ARGS: none
    // POST: This method installs the AddPredictPointModeHandler as
    // as the mode handle which will respond to mouse input.
    void makeAddPredictPointModeCurrent(){
	super.setCurrentModeHandler( fAddPredictPointModeHandler );
    }

    // PRE: inPts != null
    // POST: Ensures the points vector is set as the the input value.
    void setPoints( CPVector inPts ){
	getCPPanel().setPoints( inPts );
    }

    CPVector getPoints(){
	return getCPPanel().getPoints();
    }

    // PRE: index < size, index >= 0
    // POST: Returns the ControlPoint indexed by index.
    public ControlPoint getPoint( int index ){
	// The stored element must be a ControlPoint or the cast fails.
	return (ControlPoint)getPoints().elementAt( index );
    }

    // PRE: l != null
    // POST: Sets the listener notified when a new ControlPoint
    // is added.

    public void addNewControlPointActionListener( ActionListener l ){
	// Both add modes share one listener. Each call replaces the previous listener rather than
	// adding another.
	fAddPointModeHandler.setNewControlPointActionListener( l );
	fAddPredictPointModeHandler.setNewControlPointActionListener( l );
    }
	
    public void addDeletePairActionListener( ActionListener l ){
	fCPKeyHandler.setDeletePairActionListener( l );
    }

    // METHOD: addChangeActivePairActionListener
    // POST: Sets the listener notified when a new pair has been
    // made active.
    void addChangeActivePairActionListener( ActionListener l ){
	// Replaces any earlier listener in all three handlers, so selecting a point reports its pair
	// in the default and both add modes. The overview handler is not given this listener.
	fCPDefaultModeHandler.setChangeActivePairActionListener( l );
	fAddPointModeHandler.setChangeActivePairActionListener( l );
	fAddPredictPointModeHandler.setChangeActivePairActionListener( l );
    }

    //
    // Control points data model callback
    //
    public void addCPUndoableEditListener( UndoableEditListener l ){
        // Replaces any earlier listener; only one is kept.
        fCPUndoableEditListener = l;
    }
	
    //
    // Magnification change callback.
    //
	
    // POST: Sets the listener for callback on magnification change.
    public void addMagChangeListener( ChangeListener l ){
        fMagChangeListener = l;
    }
	
    // POST: Sets the listener notified when
    // some points have changed.
    void addPairsChangeListener( ChangeListener l ) {
        fPairsChangeListener = l;
    }

    // POST: Notifies the pairs change listener that some pairs have changed.
    void firePairsChangeListener(){
        // Needs addPairsChangeListener called first, or this throws NullPointerException. The
        // event source is an empty string, not this pane.
        fPairsChangeListener.stateChanged(new ChangeEvent( "" ) );
    }
	
    private ChangeListener getMagChangeListener(){
        return fMagChangeListener;
    }
	
    public void updateView( Point2D centerPoint, double newMagification ){
	super.updateView( centerPoint, newMagification );  // Standard updating
	if( getMagChangeListener() != null )   // Notify magnification
	    // change on slider box
	    {
		// The source is this pane; InputBasePanel.MagChangeListener relies on it to tell the input
		// pane from the base pane.
		getMagChangeListener().stateChanged( new ChangeEvent( this ) );
	    }	
    }

    // Changes the magnification around the visible center without
    // notifying the magnification change listener.
    void updateView( double mag, ChangeListener l ){
        // Calls super directly, so the magnification listener is not fired. A linked pane updated
        // from MagChangeListener therefore does not notify back and update the first pane in a
        // loop. l is not used.
        super.updateView( getCPPanel().getVisibleCenterInImageCoords(),
			  mag );
    }

}
