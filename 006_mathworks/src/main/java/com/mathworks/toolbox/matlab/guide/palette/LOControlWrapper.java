package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWExclusiveGroupItem;
import com.mathworks.toolbox.matlab.guide.RuntimeArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Vector;

public class LOControlWrapper implements LOWrapperOwner
{
    private Component fControl;
    private int fType;
    private boolean fSelected;
    private Vector fConnections;
    private LOControlWrapper fParent;
    protected LayoutWrapperOwner fWrapperOwner;


    static final int NO_HANDLE = 0;
    public static final int BR_HANDLE = 1;
    public static final int TR_HANDLE = 2;
    public static final int TL_HANDLE = 3;
    public static final int BL_HANDLE = 4;

    private static final int HANDLE_INSET = 2;
    private static final int HANDLE_OUTSET = 3;
    private static final int HANDLE_SIZE = HANDLE_OUTSET + HANDLE_INSET;




    /**
     * Constructor for LOControlWrapper.
     * The control may also be set later with setControl().
     */
    public LOControlWrapper( Component theControl, boolean isSelected, 
			     int type )
    {
	super();
	this.fSelected = isSelected;
	this.fControl = theControl;
	this.fType = type;
	// The owner's enclosure flag is read from fType, so fType must be assigned before this line.
	fWrapperOwner = new LayoutWrapperOwner( isEnclosure() );
    }




    /**
     * Returns the wrapper which owns the control under the specified point.
     */
    LOControlWrapper findContainer( Point pos )
    {
	return fWrapperOwner.findContainer(pos);
    }


    
    /**
     * Returns where the top border of this object is.
     */
    public int getTop()
    {
	return( getBaseLocation().y );
    }



    /**
     * Returns where the left border of this object is.
     */
    public int getLeft()
    {
	return( getBaseLocation().x );
    }



    /** 
     * Returns where the bottom border of this object is.
     */
    public int getBottom()
    {
	return getBaseLocation().y + fControl.getSize().height;
    }



    /**
     * Returns where the right border of this object is.
     */
    public int getRight()
    {
	return getBaseLocation().x + fControl.getSize().width;
    }


	
    /**
     * Returns the control type.
     */
    public int getControlType()
    {
	return fType;
    }




    /**
     * Returns true if the point lies within the control's rectangle.
     */
    public boolean ptInControlRect( Point pos )
    {
	Point      pixelLocation;
	Dimension  pixelSize;
	boolean    pointInButton = false;
	int        top, left, bottom, right;

	/* get the raw control's true height and width */
	pixelLocation = getBaseLocation();
	pixelSize = fControl.getSize();

	left   = pixelLocation.x;
	top    = pixelLocation.y;

	/* compute bottom edge from top and height */
	bottom = top + pixelSize.height;
	/* compute right edge from left and width */
	right  = left + pixelSize.width;

	// All edges are inclusive, so a point at exactly left + width still counts as inside.
	if (	(pos.x >= left) &&
		(pos.x <= right) &&
		(pos.y >= top) &&
		(pos.y <= bottom)	)
	{
	    pointInButton = true;
	}

	return( pointInButton );
    }


	
    public void offsetRect( int locDeltaX, int locDeltaY ) 
    {
	// The move is applied in the coordinates of the control's own AWT parent, not in base
	// coordinates.
	Point controlPos = fControl.getLocation();
	controlPos.translate( locDeltaX, locDeltaY );
	fControl.setLocation( controlPos.x, controlPos.y );
    }


    /**
     * Returns true if the object is in the specified rect
     */
    public boolean objInRect(int left, int top, int width, int height)
    {
	boolean  objInRect = true;
	int      objtop, objleft, objbottom, objright;
	int      rectbottom, rectright;

	/* get the raw control's true height and width */
	Point pixelLocation = getBaseLocation();
	Dimension pixelSize = fControl.getSize();

	objleft   = pixelLocation.x;
	objtop    = pixelLocation.y;

	/* compute bottom edge from top and height */
	objbottom = objtop + pixelSize.height;
	/* compute right edge from left and width */
	objright  = objleft + pixelSize.width;

	rectbottom = top + height;
	rectright = left + width;

	// Every edge must lie inside the rectangle, edges included. An object that only partly
	// overlaps it, or is larger than it, gives false.
	if ( objleft < left || objleft > rectright )
	    objInRect = false;
	if ( objright < left || objright > rectright )
	    objInRect = false;
	if ( objbottom < top || objbottom > rectbottom )
	    objInRect = false;
	if ( objtop < top || objtop > rectbottom )
	    objInRect = false;

	return objInRect;
    }
	


    void setControl( Component comp )
    {
	fControl = comp;
    }

    

    /**
     * Returns the actual control associated with this wrapper
     */
    public Component getControl()
    {
	return fControl;
    }




    public Object getBean()
    {
	return getControl();
    }




    /**
     * Controls need layout if they are instances of Container.
     */
    public final boolean getNeedsLayout()
    {
	return ( fControl != null && fControl instanceof Container );
    }




    /**
     * Returns true when the wrapper represents a lightweight object.
     * Always returns true here.
     */
    boolean isLightweight()
    {
	return true;
    }




    /**
     * Returns true when this wrapper is used as a JavaBean,
     * false, otherwise
     */
    public boolean isBean()
    {
	return false;
    }



    /**
     * Overridden by LOControlWrapper objects that represent
     * GObjects
     */
    public boolean isGObject()
    {
	return false;
    }




    public void setSelected(boolean isSelected)
    {
	fSelected = isSelected;
    }


    public boolean isSelected()
    {
	return( fSelected );		   
    }




    /**
     * Determines whether or not this wrapper can enclose others
     * (i.e., some sort of panel or box).
     */
    public boolean isEnclosure()
    {
	return ( fType == 17
		 || fType == 19
		 || fType == 64 );
    }


    
    /**
     * Determines whether or not this wrapper can be enclosed by
     * others (may not make sense for some Beans).
     */
    public boolean isEnclosable()
    {
	// For type 29 this also requires the wrapper to be lightweight. Types below 23 and above 63
	// are always enclosable.
	return ( ( fType == 29 && isLightweight() )
		 || ( fType < 23 )
		 || ( fType > 63 ) );
    }



    /**
     * Determines whether or not this wrapper can enclose the specified type
     */
    boolean canEnclose(int type)
    {
	// The lightweight test for type 29 is made on this wrapper, not on the candidate type.
	return ( isEnclosure()
		 && ( ( type == 29 && isLightweight() )
		      || ( type < 23 )
		      || ( type > 63 ) ) );
    }


	
    /**
     * Given a mouse location, find the control level
     * resize handle if one is underneath the mouse
     */
    public int findResizeHandle(Point pos)
    {
	/*
	 * findResizeHandle expects the position to be in
	 * base coordinates
	 */
	Point	   pixelLocation;
	Dimension  pixelSize;
	int        left, top;
	int width, height;

	/* get the raw control's true height and width */
	pixelLocation = getBaseLocation();
	pixelSize = fControl.getSize();
	width   = pixelSize.width;
	height  = pixelSize.height;

	/* is this a lower right corner */
	top = pixelLocation.y + height;
	left = pixelLocation.x + width;
	// With HANDLE_SIZE 5, a 30x40 control at base (10,20) has its lower right hit box at x 38..43
	// and y 58..63. Both ends are inclusive, so each box is 6 pixels wide.
	top = top - HANDLE_INSET;
	left = left - HANDLE_INSET;

	// The corners are tested in this order and the first match wins, so on very small controls
	// where the boxes overlap, BR takes precedence.
	if ((pos.x >= left) &&
		(pos.x <= left + HANDLE_SIZE) &&
		(pos.y >= top) &&
		(pos.y <= top + HANDLE_SIZE))
	{
	    return BR_HANDLE;
	}

	/* is this an upper right corner */
	top = pixelLocation.y;
	left = pixelLocation.x + width;
	top = top - HANDLE_OUTSET;
	left = left - HANDLE_INSET;

	if ((pos.x >= left) &&
		(pos.x <= left + HANDLE_SIZE) &&
		(pos.y >= top) &&
		(pos.y <= top + HANDLE_SIZE))
	{
	    return TR_HANDLE;
	}

	/* is this an upper left corner */
	top = pixelLocation.y;
	left = pixelLocation.x;
	top = top - HANDLE_OUTSET;
	left = left - HANDLE_OUTSET;

	if ((pos.x >= left) &&
		(pos.x <= left + HANDLE_SIZE) &&
		(pos.y >= top) &&
		(pos.y <= top + HANDLE_SIZE))
	{
	    return TL_HANDLE;
	}

	/* is this an lower left corner */
	top = pixelLocation.y + height;
	left = pixelLocation.x ;
	top = top - HANDLE_INSET;
	left = left - HANDLE_OUTSET;

	if ((pos.x >= left) &&
		(pos.x <= left + HANDLE_SIZE) &&
		(pos.y >= top) &&
		(pos.y <= top + HANDLE_SIZE))
	{
	    return BL_HANDLE;
	}


	return NO_HANDLE;
    }




    public boolean ptOverResizehandle( Point pos )
    {    
	int resizeHandle;

	resizeHandle = findResizeHandle(pos);
	if (resizeHandle != NO_HANDLE)
	    return true;
	else
	    return false;
    }
	 


    /**
     * Draws the resize handles at the corners of the control.
     */
    public void drawHandles(Graphics gc)
    {
	Point      pixelLocation;
	Dimension  pixelSize;
	Color      gcColor;

	/* get the raw control's true height and width */
	pixelLocation = getBaseLocation();
	// Handles are centred on the control's last pixel (width - 1, height - 1), while the hit test
	// uses width and height.
	pixelSize = fControl.getSize();

	/* get current graphics color */
	gcColor = gc.getColor();

	gc.setColor(Color.black);
   
	// draw a filled handle at each corner
	gc.fillRect(pixelLocation.x - HANDLE_INSET, 
		    pixelLocation.y - HANDLE_INSET,
		    HANDLE_SIZE, HANDLE_SIZE);

	gc.fillRect(pixelLocation.x + pixelSize.width - 1 - HANDLE_INSET, 
		    pixelLocation.y - HANDLE_INSET,
		    HANDLE_SIZE, HANDLE_SIZE);

	gc.fillRect(pixelLocation.x - HANDLE_INSET, 
		    pixelLocation.y + pixelSize.height - 1 - HANDLE_INSET,
		    HANDLE_SIZE, HANDLE_SIZE);

	gc.fillRect(pixelLocation.x +pixelSize.width - 1 -  HANDLE_INSET, 
		    pixelLocation.y +pixelSize.height - 1 - HANDLE_INSET,
		    HANDLE_SIZE, HANDLE_SIZE);
 

	gc.setColor(Color.white);

	// outline to make it the handle stand out on any background
	gc.drawRect(pixelLocation.x - HANDLE_INSET, 
		    pixelLocation.y - HANDLE_INSET,
		    HANDLE_SIZE, HANDLE_SIZE);

	gc.drawRect(pixelLocation.x + pixelSize.width - 1 - HANDLE_INSET, 
		    pixelLocation.y - HANDLE_INSET,
		    HANDLE_SIZE, HANDLE_SIZE);

	gc.drawRect(pixelLocation.x - HANDLE_INSET, 
		    pixelLocation.y + pixelSize.height - 1 - HANDLE_INSET,
		    HANDLE_SIZE, HANDLE_SIZE);

	gc.drawRect(pixelLocation.x +pixelSize.width - 1 -  HANDLE_INSET, 
		    pixelLocation.y +pixelSize.height - 1 - HANDLE_INSET,
		    HANDLE_SIZE, HANDLE_SIZE);
 
	// reset pen back
	gc.setColor(gcColor);


    }
    

	
    /**
     * Paints the control of this wrapper.
     */
    public void paint( Graphics gc )
    {
	// The graphics object is clipped based on the region that needs
	// to be repainted.  Controls that fall outside of the region
	// are skipped.

	Rectangle clip = gc.getClipBounds();

	// A null clip means nothing is clipped, so the control is always painted.
	if (fControl != null) {

	    Rectangle rect = fControl.getBounds();

	    if (clip == null || rect.intersects(clip)) {
		// Create a graphics context clipped to the bounds of the
		// control for the drawing of the control.

		Graphics childGC = gc.create(rect.x,rect.y,rect.width,rect.height);

		childGC.setColor(Color.black);
	    
		try {
		    fControl.paint( childGC );
		} finally {
		    childGC.dispose();
		}
	    }
	}
    }




    void addConnection( LOControlWrapper conn )
    {
	// Duplicates are allowed. removeElement drops only the first matching entry.
	if ( fConnections == null )
	    fConnections = new Vector();

	fConnections.addElement( conn );
    }




    void removeConnection( LOControlWrapper conn )
    {
	if ( fConnections != null )
	    fConnections.removeElement( conn );
    }




    public Enumeration connections()
    {
	Enumeration e = null;

	// Returns null, not an empty enumeration, when no connection was ever added, so callers must
	// check for null.
	if ( fConnections != null )
	    e = fConnections.elements();
	
	return e;
    }




    void setParent( LOControlWrapper w )
    {
	fParent = w;
    }




    public final LOControlWrapper getParent()
    {
	return fParent;
    }



	
    /**
     * Returns the location of the wrapper relative to its base
     * (i.e., to its parent RuntimeArea, not the direct parent)
     */
    public Point getBaseLocation()
    {
	// A wrapper without a parent wrapper uses its control's location unchanged.
	if ( getParent() == null )
	    return getControl().getLocation();
	
	Point pt = getControl().getLocation();
	Container parent = getControl().getParent();

	// Offsets of AWT ancestors are summed up to, but not including, the first RuntimeArea. A
	// control at (5,5) inside a panel at (10,20) directly in a RuntimeArea gives (15,25). With no
	// RuntimeArea ancestor the sum runs to the top level.
	while ( parent != null && !(parent instanceof RuntimeArea) )
	{
	    Point ploc = parent.getLocation();
	    // getLocation returns a new Point, so translating it leaves the component's position as it
	    // is.
	    pt.translate( ploc.x, ploc.y );

	    parent = parent.getParent();
	}

	return pt;
    }



	
    public void translateFromBaseCoordinates( Point pt )
    {
	Point pop = getBaseLocation();
	pt.translate( -pop.x, -pop.y );
    }




    public void translateToBaseCoordinates( Point pt )
    {
	Point pop = getBaseLocation();
	pt.translate( pop.x, pop.y );
    }



	
    /**
     * The following methods are for manipulating the owned Vector.
     */
    public final Vector getSublayer()
    {
	return( fWrapperOwner.getLayer(this) );
    }




    public Vector[] getLayers()
    {
	return( fWrapperOwner.getLayers() );
    }




    LOControlWrapper findControl( Point pt )
    {
	return( fWrapperOwner.findControl(pt) );
    }




    public void addWrapper( LOControlWrapper wrapper, int idx, boolean request )
    {
	fWrapperOwner.addWrapper( wrapper, idx, request );

	// if adding to the temporary layer
	// return
	if ( idx == -2 )
	    return;

	// add the wrapper to this wrappers control
	wrapper.setParent( this );

	Component control = wrapper.getControl();
	// The parent wrapper's control must be a Container, or this cast throws.
	Container parent = (Container)wrapper.getParent().getControl();
	if ( control != null && parent != null )
	{
	    int c = parent.getComponentCount();
	    // The control is appended, so it comes last in the parent's child order.
	    parent.add( control, c );

	    // If this is a radio button or checkbox being added to
	    // the parent, then we may need to take on the exclusive
	    // group of the parent.
	    if ( wrapper.getControlType() == 12 )
	    {
		addToExclusiveGroup( wrapper, parent );
	    }
	}
    }




    public void removeWrapper( LOControlWrapper wrapper, boolean request )
    {
	// If this is a radio button or checkbox, check the exclusive
	// group's state when deleting.
	if ( wrapper.getControlType() == 12 )
	{
	    // This runs before the control is detached, so the group can keep its selection.
	    removeFromExclusiveGroup( wrapper );
	}

	Component control = wrapper.getControl();
	if ( control != null )
	{
	    if ( control.getParent() != null )
	    {
		control.getParent().remove( control );
	    }
	}

	fWrapperOwner.removeWrapper( wrapper, request );
    }




    public int getIndexOfWrapper( LOControlWrapper w )
    {
	return fWrapperOwner.getIndexOfWrapper( w );
    }




    /**
     * Beans are compared by identity, not equals().
     */
    public LOControlWrapper findWrapper( Object bean )
    {
	LOControlWrapper wr = null;

	if ( bean == getBean() )
	    wr = this;
	else
	    wr = fWrapperOwner.findWrapper( bean );

	return wr;
    }




    Enumeration baseWrappers()
    {
	return fWrapperOwner.baseWrappers();
    }




    public Enumeration wrappers()
    {
	return fWrapperOwner.wrappers();
    }




    Enumeration baselayers()
    {
	return fWrapperOwner.baseLayers();
    }




    Enumeration layers()
    {
	return fWrapperOwner.layers();
    }




    /**
     * Take care of adding the given radio button wrapper to the
     * appropriate exclusive group on the given parent.
     */
    private static void addToExclusiveGroup( LOControlWrapper radio,
					     Container parent )
    {
	MWCheckbox check = (MWCheckbox)radio.getControl();
	// The checkbox's behavior is switched before a group is attached; removeFromExclusiveGroup
	// sets it back to 0.
	check.setBehavior( 1 );
	
	MWExclusiveGroup group = null;
	Component[] all = parent.getComponents();

	// The first sibling with a non-null group wins, which can include this checkbox if it already
	// has a group.
	for ( int i=0; i < all.length; i++ )
	{
	    if ( all[i] instanceof MWExclusiveGroupItem )
	    {
		group = ((MWExclusiveGroupItem)all[i]).getGroup();
		if ( group != null )
		    break;
	    }
	}
	
	if ( group == null )
	{
	    // With no group among the siblings, a new group holding only this checkbox is created;
	    // later siblings pick it up through the search above.
	    group = new MWExclusiveGroup();
	    check.setGroup( group );

	    // If this item is checked, make it the group's selection.
	    if ( check.getState() )
	    {
		group.setSelectedItem( check );
	    }
	}
	else
	{
	    MWExclusiveGroupItem selected = group.getSelectedItem();
	    check.setGroup( group );

	    if ( selected == null )
	    {
		if ( check.getState() )
		{
		    group.setSelectedItem( check );
		}
	    }
	    else
	    {
		// An existing selection takes precedence: a checked newcomer is unchecked so the group
		// keeps one selected item.
		if ( check.getState() )
		    check.setState( false );
		group.setSelectedItem( selected );
	    }
	}
    }



    /**
     * Take the given radio button wrapper out of its exclusive group.
     */
    private static void removeFromExclusiveGroup( LOControlWrapper radio )
    {
	MWCheckbox check = (MWCheckbox)radio.getControl();
	MWExclusiveGroup group = check.getGroup();

	if ( group != null )
	{
	    MWExclusiveGroupItem selected = group.getSelectedItem();
	    // Detaching can disturb the group's selection, so the previous selection is set again
	    // unless it was this checkbox.
	    check.setGroup( null );
	    
	    if ( selected != null && selected != check )
		group.setSelectedItem( selected );
	}

	check.setBehavior( 0 );
    }




    private static class InvisibleProxy extends MWCanvas
    {
	/**
	 * These fixed sizes replace a real component for type 30 beans, which have nothing to show.
	 */
	public Dimension getPreferredSize()
	{
	    return new Dimension( 72, 24 );
	}
        public Dimension getMinimumSize()
        {
            return new Dimension( 8, 8 );
        }
    }



    /**
     * This method encapsulates the actual creation of a wrapper
     */
    public static LOControlWrapper buildWrapper( int type, Object bean )
    {
	LOControlWrapper wrapper = null;

	switch ( type )
	{
	    case 1:
	    case 2:
	    case 3:
	    case 6:
	    {
		MObjectProxy mobjectProxy = (MObjectProxy)bean;
                wrapper = new GObjectWrapper( mobjectProxy );
            }
	    break;

	    case 19:
	    case 64:
	    {
		wrapper = new LOTabWrapper( (Component)bean, false, type );
            }
	    break;

	    // Type 28 gets no wrapper, so this returns null and callers must check for it.
	    case 28:
		// no wrapper is built for this type
		break;

            case 29:
	    {
		// For type 29 the bean's Component view becomes the proxy; type 30 gets an InvisibleProxy
		// instead.
		Component proxy = (Component)Beans.getInstanceOf( bean, Component.class );
                wrapper = new LOBeanWrapper( proxy, bean, false, type );
            }
	    break;

            case 30:
	    {
		Component proxy = new InvisibleProxy();
                wrapper = new LOBeanWrapper( proxy, bean, false, type );
            }
	    break;

            default:
	    {
		// Any other type requires the bean itself to be a Component, or this cast throws.
		Component proxy = (Component)bean;
                wrapper = new LOControlWrapper( proxy, false, type );
            }
        }

	return wrapper;
    }
}
