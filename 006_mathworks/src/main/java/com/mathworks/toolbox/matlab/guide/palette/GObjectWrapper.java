package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.services.ObjectOwner;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.LayoutLooper;

import java.util.Enumeration;
import java.util.Vector;

public class GObjectWrapper extends MObjectWrapper
{
    private Object fRootObject;
    private ObjectOwner fObjectOwner;
    private LayoutArea fLayoutArea;
    private boolean fNeedToMove;


    GObjectWrapper( MObjectProxy canvas )
    {
	super( canvas );
    }




    public GObjectWrapper( MObjectProxy canvas, Object bean, Object resource, Object attachedBean )
    {
	super( canvas, bean, resource, attachedBean );
    }




    /**
     * The wrapper is registered with the owner first; an index of -2 stops after that, so the
     * wrapper gets no parent, joins no proxy layer and gets no gobject request.
     */
    public void addWrapper( LOControlWrapper wrapper, int idx, boolean request )
    {
	fWrapperOwner.addWrapper(wrapper, idx, request);
	// if adding wrapper to the temporary layer
	// return
	if ( idx == -2 )
	    return;

	// set the parent
	wrapper.setParent( this );

	// add the wrapper to the layer of the parent's proxy
	GObjectProxy parent = (GObjectProxy)wrapper.getParent().getControl();
	if ( parent != null )
	    parent.addToLayer(wrapper,0);

	// if wrapper is a gobject then the layout looper needs to know 
	// about it so that gobjects and handles get created
	if ( wrapper.isGObject() && request )
	{
	    // Only reached when isGObject() is true, which is what makes this cast hold.
	    GObjectWrapper gobject = (GObjectWrapper)wrapper;
	    LOControlWrapper mobject = null;

	    // gobject is under another wrapper
	    // invoke LayoutLooper methods 
	    // to create the gobject and its handle
	    if ( gobject.getParent() != null )
		mobject = gobject.getParent();

	    if ( mobject != null )
	    {
		// A gobject that already has a handle is not requested again. fLayoutArea is passed as is,
		// so call setLayoutArea before any request.
		if ( gobject.getHandle() == null  )
		{
		    LOWrapperOwner[] pobj = new LOWrapperOwner[1];
		    pobj[0] = mobject;
		    GObjectWrapper[] objs = new GObjectWrapper[1];
		    objs[0] = gobject;
		    LayoutLooper.requestGObjects( pobj, objs, fLayoutArea );
		}
	    }
	    
	}
    }

    public void removeWrapper( LOControlWrapper wrapper, boolean request )
    {

	// The gobject is deleted before the superclass removes the wrapper; use removeWrapperNoDelete
	// to keep the gobject alive.
	if ( wrapper.isGObject() && request )
	{
	    GObjectWrapper objs[] = new GObjectWrapper[1];
	    objs[0] = (GObjectWrapper)wrapper;
	    LayoutLooper.deleteGObjects( objs, null );
	}
	super.removeWrapper(wrapper, request);
    }

    /*
      removes the passed in wrapper without deleting its gobject
    */
    void removeWrapperNoDelete(LOControlWrapper wrapper, boolean request)
    {
	super.removeWrapper(wrapper, request);
    }





    public void setRootObject( Object root )
    {
	fRootObject = root;
    }

    /* returns the bean of the parent wrapper if there is one or the
     * root object if the parent is null.
     */
    public Object getParentObject()
    {
	// The root object stands in as the parent only for wrappers with no parent wrapper.
	if ( getParent() == null )
	    return fRootObject;
	else
	    return getParent().getBean();
    }

    /**
     * GObject wrappers are never lightweight.
     */
    boolean isLightweight()
    {
	return false;
    }




    public void setObjectOwner( ObjectOwner ownr )
    {
	fObjectOwner = ownr;
    }


    /**
     * Returns this wrapper's object owner.
     */
    public ObjectOwner getObjectOwner()
    {
	return fObjectOwner;
    }




    public void setLayoutArea( LayoutArea area )
    {
	fLayoutArea = area;
    }
    
 


    /**
     * Returns true when this wrapper's position needs to be updated.
     */
    public boolean needToMove()
    {
	return fNeedToMove;
    }



    /**
     * Specifies whether or not this wrapper's position needs to be updated
     */
    public void setNeedToMove( boolean tf )
    {
	fNeedToMove = tf;
    }





    /**
     * Updates the positions of all wrappers contained in the specified vector.
     */
    static void updateVector( Vector layer )
    {
	// Every element must be a GObjectWrapper, or the cast throws ClassCastException.
	Enumeration wrappers = layer.elements();

	while ( wrappers.hasMoreElements() )
	    ((GObjectWrapper)wrappers.nextElement()).updatePosition();
    }




    /**
     * Updates the position of this wrapper if possible.
     * If this wrapper has no handle yet (i.e., getHandle()
     * returns null) then this call will just mark the
     * wrapper to be updated later.
     */
    public void updatePosition()
    {
	// Without a handle the move is only recorded. Nothing here clears the flag; that is left to
	// setNeedToMove(false).
	if ( getHandle() != null )
	{
	    Vector v = new Vector( 1 );
	    v.addElement( this );
	    LayoutLooper.requestMove( v, null );
	}
	else
	    fNeedToMove = true;
    }




    /**
     * Returns the bean of the live object associated with this wrapper
     */
    public Object getPeerBean()
    {
	Object rval = null;
	int styl = ((MObjectProxy)getControl()).getStyle();

	// For styles 1, 2 and 3 the wrapper's own bean is returned; any other style defers to the
	// superclass.
	switch ( styl )
	{
	    case 1:
	    case 3:
	    case 2:
		// for these styles the wrapper's own bean is returned
		rval = getBean();
		break;
	    default:
		rval = super.getPeerBean();
	}

	return rval;
    }
}
