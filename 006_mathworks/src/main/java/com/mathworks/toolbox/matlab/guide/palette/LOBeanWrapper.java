package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.Introspector;

/**
 * Wrapper class for a JavaBean.
 */
class LOBeanWrapper extends LOControlWrapper
{
    private String fName;
    private Object fBean;
    private boolean fVisible;
    private boolean fLightweight;


    LOBeanWrapper(Component proxy, Object component, boolean selected, int type)
    {
	super( proxy, selected, type );

	fBean = component;
	// Visible means only that the bean can be viewed as a Component; it says nothing about whether
	// it is shown.
	fVisible = Beans.isInstanceOf( component, Component.class );

	// Grab the bean's name.  If that can't be done, don't bother
	// crashing, just don't show the name.
        try
        {
            BeanInfo info = Introspector.getBeanInfo( fBean.getClass() );

            if ( info != null )
            {
                fName = info.getBeanDescriptor().getDisplayName();

		Boolean lw = (Boolean)info.getBeanDescriptor()
		    .getValue("lightweight");

		// A "lightweight" value in the bean descriptor takes precedence over the MWCanvas/MWPanel
		// class test.
		if ( lw != null )
		    fLightweight = lw.booleanValue();
		else
		    fLightweight = ( Beans.isInstanceOf(component,MWCanvas.class ) ||
				     Beans.isInstanceOf(component,MWPanel.class) );
	        
            }
        }
        catch ( Exception e )
        {
        }
    }




    public Object getBean()
    {
	return fBean;
    }


    boolean isLightweight()
    {
	// Beans that are not Components also count as lightweight.
	return (fLightweight || !fVisible);
    }
    

    /**
     * Returns true since this is a bean.
     */
    public boolean isBean()
    {
	return true;
    }



    /**
     * If the bean is a visible lightweight component, it is just
     * painted as normal.
     *
     * Otherwise (a heavyweight component, or not a visible component
     * at all) we paint the name (if known) over a filled rectangle,
     * which adjusts color depending on the visibility of the component.
     */
    public void paint( Graphics g )
    {
	// We're visible and lightweight, just paint like normal...
	if ( fVisible && fLightweight )
	{
	    // Painting is done by the user's component, so its exceptions are swallowed to keep the
	    // rest of the layout painting.
	    try
	    {
		super.paint( g );
	    }
	    catch ( Exception e )
	    {
		// ignore failures while painting user defined components.
	    }
	}
	else
	{
            // Paint the Bean proxies to look like
            // boxes with color appropriate to their type.
	    Point r = getControl().getLocation();
	    Dimension d = getControl().getSize();
	    Color k, c;

	    int x = r.x,
	        y = r.y;
	    int w = d.width,
	        h = d.height;

            // If it's visible, then it's okay.
	    if ( fVisible )
	    {
		k = Color.black;
		c = Color.pink;
	    }
            // If it's invisible, then it's bad.
	    else
	    {
		k = Color.darkGray;
		c = new Color( 0xccccff );
	    }

            // Draw the border and fill the box.
	    g.setColor( k );
	    // For a 100x30 control at (0,0), the border covers pixels 0..99 by 0..29 and the fill
	    // covers 1..98 by 1..28.
	    g.drawRect( x, y, w - 1, h - 1 );
	    g.setColor( c );
	    g.fillRect( x + 1, y + 1, w - 2, h - 2 );

            // If we know the name, paint it.
            if ( fName != null )
            {
		g.setColor( k );
		// The name is clipped to the fill area so long names stay inside the box; the previous
		// clip is restored afterwards.
		Shape s = g.getClip();
		g.clipRect( x + 1, y + 1, w - 2, h - 2 );
                g.drawString( fName, x + 4, y + 16 );
		g.setClip( s );
            }

            // Reset the color to black.
	    g.setColor( Color.black );

            // If we're selected, then draw the handles.
	    if ( isSelected() )
            {
		drawHandles( g );
            }
	}
    }
}
