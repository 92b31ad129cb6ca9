package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.ide.inspector.Inspector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

import javax.swing.JComponent;

/**
 * Used for most of the rulers in the scope block.<p>
 * 
 * This class is extended for TMHorizontalRuler and TMVerticalRuler.
 *
 * @see TMHorizontalRuler
 * @see TMVerticalRuler
 * @see TMArcRuler
 */
public abstract class TMRuler extends JComponent implements MouseListener {
    
    /** Flag for up and down (and left and right) */
    protected final static int HORIZONTAL = 0;	
    protected final static int VERTICAL = 1;	
    
    /**
     * One static format is shared by every ruler. Labels have at most 3 fraction digits and no
     * grouping separators.
     */
    protected static DecimalFormat fmt = new DecimalFormat();
    static {
     fmt.setMaximumFractionDigits( 3 );
     fmt.setGroupingUsed( false );
    }
  
  protected     double    min = 0;
  protected     double    max = 10;
  protected     boolean   direction = false;
  protected     boolean   left=true;
  protected     boolean   showMinorTicks = false;
  protected     Color     rulerColor = Color.black;
  protected     double    scale;
  protected     int       minorTickLength = 2;
  protected     Font      scaleFont = new Font( "Dialog", Font.PLAIN, 10 );
  
    
  /**
   * Constructor for TMRuler.
   */  
  public TMRuler() {
   // Each ruler listens to its own clicks, for the double-click below.
   addMouseListener(this);
  }
  
    /**
     * Calculate the delta of minor ticks.  Accepts the scale and increase size.
     * @param scale The scale to be transformed from real values to pixels.
     * @return The delta in pixels between ticks.
     */
    protected double findMinorTickDelta(double scale) {
        // Find an increment
        double dt = scale;
        double trans = 1.0;
        // These loops scale by powers of ten until scale * trans is within 1..10, e.g. 0.037 with
        // trans 100 gives 3.7. The scale must be positive and finite for them to end.
        while( (scale * trans) < 1.0 )
            trans *= 10;
        while( (scale * trans) > 10 )    
            trans /= 10;
        if ( (scale * trans) >= 1.0 )
            dt = 1.0 / trans;
        else if ( (scale * trans) >= 5.0 )
            dt = 5.0 / trans;
        else if ( (scale * trans) >= 2.0 )
            dt = 2.0 / trans;
        else if ( (scale * trans) >= 3.0 )
            dt = 3.0 / trans;
      return dt;  
    }
    
    /**
     * Find the size of 'nice** majorTick spacing and minorTick spacing
     * Find a set of "nice" tics such that each "nice" tic is a power of ten, 
     * two (eg. 2,20,200...), three, four or five.
     * 
     * @param minorTickDelta minimum pixel increment between minor ticks
     * @param majorTickDelta minimum pixel increment between major ticks
     * @return dt The major tick size
     */
    protected static double findTickDelta(Graphics g, int majorTickDelta, int minorTickDelta, 
                                         double scale) {
     double dt          = scale;            // basic time increment between on-tics
     double trans       = 1.0;              // power of 10 translation
     double animCounter = 1.0;        

     //Clip the tick parameters to sane values:
     if(majorTickDelta < 1) majorTickDelta = 1;
     // These floors keep the divisors below nonzero.
     if(minorTickDelta < 2) minorTickDelta = 2;

     
    // Find required values after transformations have been made
     double trMajorTickDelta = scale / majorTickDelta;
     double trMinorTickDelta = scale / minorTickDelta;

     // trans is chosen so that the major ratio falls in 1..10. For example, scale 1 with major 4
     // gives 0.25, so trans is 10 and the ratio becomes 2.5.
     while( (trMajorTickDelta * trans) < 1.0 )
       trans *= 10;
     while( (trMajorTickDelta * trans) > 10 )    
       trans /= 10;
       
     // Find required values after transformations have been made
     trMajorTickDelta = scale / majorTickDelta * trans;
     trMinorTickDelta = scale / minorTickDelta * trans;

     // Modify delta to reflect the findings
     if( trMinorTickDelta > 5 )
       dt = Math.ceil( trMinorTickDelta ) / trans;
     else if ( (trMinorTickDelta >= 4) || (trMajorTickDelta >= 5) ) 
       dt = 5.0 / trans;
     else if ( (trMinorTickDelta >= 3) || (trMajorTickDelta >= 4) ) 
       dt = 4.0 / trans;
     else if ( (trMinorTickDelta >= 2) || (trMajorTickDelta >= 3) ) 
       dt = 3.0 / trans;
     else if ( (trMinorTickDelta >= 1) || (trMajorTickDelta >= 2) ) 
       dt = 2.0 / trans;
     else
       dt = 1.0 / trans;
       
     return dt;
    }    
    /**
     * Get the range.
     * 
     * @return range
     */
    protected double getRange( ) {
     // This can be zero or negative if min is not below max.
     return ( max  - min );
    }
    
        
    /**
     ****************************************************************************
     * Set / Get methods. <p>
     ****************************************************************************    
     */
  
    /**
     * Set the maximum value.
     * @param max The block maximum value.
     */
    public void setMaximum( double max ) { 
     this.max = max; 
     this.repaint( ); 
    }  
    
    public double getMaximum(){ 
     return this.max; 
    }
    
    public void setMinimum( double min ) { 
      this.min = min; 
      this.repaint( ); 
    }
    
    public double getMinimum(){ 
     return this.min; 
    }
    
    public void setDirection( boolean direction ) { 
      this.direction = direction; 
      this.repaint( ); 
    }
    
    public boolean getDirection( ) {
     return this.direction; 
    }
     
    /**
     * This replaces JComponent's font property with scaleFont. getFont returns it, and TMArcSlider
     * sets it on the graphics before measuring labels.
     */
    public void setFont( Font scaleFont ) { 
      this.scaleFont = scaleFont; 
      this.repaint( ); 
    }
    
    public Font getFont( ) {
     return this.scaleFont; 
    }

    public void setLeft( boolean left ) { 
      this.left = left; 
      this.repaint( ); 
    }
    
    public boolean getLeft( ) {
     return this.left; 
    }

    public void setShowMinorTicks( boolean showMinorTicks ) { 
      this.showMinorTicks = showMinorTicks; 
      this.repaint( ); 
    }
    
    public boolean getShowMinorTicks( ) {
     return this.showMinorTicks; 
    }

    public void setMinorTickLength( int minorTickLength ) { 
      this.minorTickLength = minorTickLength; 
      this.repaint( ); 
    }
    
    public int getMinorTickLength( ) {
     return this.minorTickLength; 
    }

    public void setRulerColor( Color rulerColor ) { 
      this.rulerColor = rulerColor; 
      this.repaint( ); 
    }
    
    public Color getRulerColor( ) {
     return this.rulerColor; 
    }
    
    
    /**
     * Usual methods of JComponents to override.
     */
    public void mousePressed( MouseEvent evt )  {}
    public void mouseEntered( MouseEvent evt )  {}
    public void mouseExited( MouseEvent evt )   {}
    /**
     * A double-click passes this ruler to Inspector.inspectObject.
     */
    public void mouseClicked( MouseEvent evt )  {
      if (evt.getClickCount( ) == 2)
          Inspector.inspectObject( this ); 
    }
    public void mouseReleased( MouseEvent evt ) {}
    

} // end of Ruler
