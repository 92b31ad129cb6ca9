package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Defines a basic arc slider. This class is an abstract class to be extended to 
 * create a knob, gauge etc. See TMKnob as example. <p>
 *
 * Base class for dials with variable settings (TMAngularGauge, TMKnob).<p>
 *
 * @see TMKnob
 * @see TMScopeKnob
 * @see TMAxesBar
 */
abstract public class TMArcSlider  extends JComponent 
                                   implements MouseMotionListener, MouseListener  {

    /**
     * Field initializers run in textual order before the constructor body, so each default below
     * is in place before init() and createRuler() run.
     */
    protected Color  originalForeground = new Color( (float).68, (float).68, (float).68 );                
    protected Color  indicatorColor = Color.yellow;        
    protected int    dialRadius     = 1;                    
    protected int    padding        = 12;
    
    protected Point  oldPoint;                  
    protected Point  newPoint;                        
    protected int    dialCenterX;
    protected int    dialCenterY;
    
    protected TMArcRuler ruler;

    protected double  max            = 10.0;  
    protected double  min            = 0.0;  
    protected double  maxTheta       = 315.0;  
    protected double  minTheta       = 225.0;  
    protected boolean direction      = false;
    protected double  value          = min;      
    /**
     * Reads minTheta, so it must stay declared after minTheta. It is later overwritten as a side
     * effect of calculateThetaFromPoint.
     */
    protected double  radian         = theta2radian( moveThetaInRange(minTheta));    
    protected boolean showRuler      = true;         
    protected boolean enabled        = true; 
    
    protected Point   lastPoint; 
    
    private Vector myChangeListeners = new Vector();
    
    private int componentWidth ;
    private int componentHeight;
        
    /**
     * Define how the component will be drawn.
     * @param g the graphics context
     */
    abstract public void drawComponent(Graphics g, int left, int top, int width, int height);

    /**
     * Define how the indicator will be drawn.
     * @param g the graphics context
     */
    abstract public void drawIndicator(Graphics g, Point point, Point center);
    
    /**
     * Define the padding between the knob and the ruler.
     * @param width the width of the component
     */
    abstract public int calculateHilitePad(int width);
    
    /**
     * Constructor for this class.
     */
    public TMArcSlider() {
        
     // call subclass init
     init();

     // add the mouse listener and motion listener
     if ( enabled ) {
        // Listeners are attached here only if enabled is still true after init(). setEnabled adds
        // or removes them later.
        addMouseMotionListener( this );
        addMouseListener( this );
     }
        
     setDoubleBuffered( true );            
     setForeground( originalForeground );   
     // Runs after init() so a subclass can turn showRuler off first. When the ruler is shown, the
     // new ruler's direction, limits and angles replace any set in init().
     createRuler();        
    } // end of constructor
    
    
    /**
     * Subclass initialization code goes here.
     */
    public void init(){}

    /**
     * Creates the ruler.
    */
    public void createRuler() {
     // When showRuler is false at construction, ruler stays null. This is why the setters below
     // check it for null.
     if ( showRuler ){
      ruler = new TMArcRuler();
      // get values from ruler and change brush direction
      direction = ruler.getDirection();
      max       = ruler.getMaximum();
      min       = ruler.getMinimum();
      maxTheta  = ruler.getMaxTheta();
      minTheta  = ruler.getMinTheta();
      configRuler();
     } // end of if
    }
    
    /**
     * Pass the new parameters to the ruler.
    */
    public void configRuler() {
     ruler.setDirection( direction );
     ruler.setMaximum( max );
     ruler.setMinimum( min );
     ruler.setMaxTheta( maxTheta );
     ruler.setMinTheta( minTheta );
    }

    /**
     * Overrides JComponent getPreferredSize.
     * @return the preferred size of this component.
     */
    public Dimension getPreferredSize() {
        return new Dimension( 110, 110 );
    }
    
    /**
     *   Overrides JComponent paint().
     *   Called each time the JComponent should be drawn.
     */    
    public void paintComponent( Graphics g){
    
     // The ruler font must be set before calculateDimensions, because the label room it subtracts
     // is measured with the current font metrics.
     if(showRuler) g.setFont( ruler.getFont() );
   
     // clear background
     g.setColor( this.getBackground() ) ;   
     // Only the area inside the border is cleared, leaving the border to paint itself.
     Insets i = this.getInsets();
     g.fillRect( i.left,                           //x
                 i.top,                            //y
                 getWidth() - i.left  - i.right,   //width
                 getHeight()- i.top   - i.bottom ) ;//height
    
     // Must run before any calculateComponent* call, since those read componentWidth and
     // componentHeight.
     calculateDimensions( g ) ;
     int width  = componentWidth;
     int height = componentHeight;
     
     // compute padding for dial
     padding = Math.min(12, width/4 );
    
     if ( showRuler ) {
      // draw ruler and adjust for padding
      int top   = calculateComponentTop();
      int bot   = calculateComponentBottom();
      int left  = calculateComponentLeft();
      int right = calculateComponentRight();
      ruler.paintComponent( g, left, right, top, bot, componentWidth );
      // The dial bounds below inset padding/2 on each side, so the size passed to drawComponent
      // shrinks by the full padding. For example, a 110 square with padding 12 leaves 98.
      width  -= padding;
      height -= padding;
     }
     
     // locate the dial - center and 
     // radius of plate based on centered padding
     int dialMax   = calculateDialMax();
     // Screen y grows downward, so this "min" is the bottom edge of the dial and dialMax is the
     // top.
     int dialMin   = calculateDialMin();
     int dialLeft  = calculateDialLeft();
     int dialRight = calculateDialRight();
    
     // Cached for isInside. Before the first paint the center is (0,0) and dialRadius is 1.
     dialCenterY = ( dialMax  + dialMin  )/2;
     dialCenterX = ( dialLeft + dialRight)/2;
         
     // compute dial radius
     dialRadius = dialMin - dialCenterY - calculateHilitePad( width );

     // The radius computed just above goes from the center to the bottom edge minus the hilite
     // pad. For example, bottom 104, center 55, pad 11 gives 38.
     drawComponent( g, dialLeft, dialMax , width, height );              

     // take current theta and convert to point 
     Point pvalue = convertValue2Point( );

     // set the last point
     lastPoint = pvalue; 
     
     // draw arrow
     drawIndicator( g, pvalue, new Point( dialCenterX, dialCenterY ));
    } 

        
    /**
     * Convert radian value to degree value.
     * @param radian The measure in radians.
     * @return Returns the degree measure.
     */
    protected double radian2theta( double radian){ 
      return ( 180*radian/Math.PI ) ;  
    }
    
    /**
     * Convert degree value to radian value.
     * @param theta The measure in degrees.
     * @return Returns the radian measure.
     */
    protected double theta2radian( double theta ){ 
      return ( Math.PI*theta/180 );    
    }
    
    /**
     * Make sure that the angle passed is in a Quad I-IV.
     * @param theta The current theta measure.
     * @return Returns a valid theta measure.
     */
    public double moveThetaInRange( double theta ) {
        // Both branches give 360 - theta. This reflects angles below the horizontal axis into the
        // upper half, e.g. 225 becomes 135 and 315 becomes 45. Angles up to 180, and above 360,
        // pass through unchanged.
        if ( theta > 180 && theta < 270) // cause standard measure is positive
            theta =  (270-theta) + 90;
        else if ( theta >= 270 && theta <= 360)
            theta = 360 - theta;        
        return theta;
    }    

    /**
     * Returns true if the point passed in is within the dialRadius else false.
     * @param p The point that is checked for location.
     * @return True of p is inside the knob plate.
     */
    public boolean isInside( Point p ) {
        // test for in bounds!
        int compX = dialCenterX; // center of dial 
        int compY = dialCenterY; 
        int dX    = p.x - compX;
        int dY    = p.y - compY;
        double dialDistance = Math.sqrt( ( Math.pow( (double)dX, 2 ) + 
                                           Math.pow( (double)dY, 2 ) ) ) ;
        // The test is strict, so a point exactly on the radius counts as outside. It uses the
        // center and radius from the last paint.
        if ( dialDistance < dialRadius ) {
            return true;
        }
        return false;
    }            
    
    /**
     * Sets the value of theta based on a point passed in.
     * @param x The x coordinate of the current point.
     * @param y The y coordinate of the current point.
     * @return The measure of theta for the point.
     */
    public double calculateThetaFromPoint( int x, int y ) {
        // center
        int dialX = calculateDialCenterX();
        // These are recomputed from the current size rather than taken from the cached
        // dialCenterX/Y.
        int dialY = calculateDialCenterY();

        // get adjacent / hypot
        radian = Math.acos( (double)(x-dialX) / 
                 Math.sqrt( Math.pow( (x-dialX), 2 ) + Math.pow( (y-dialY ),2 )) );
        // acos only yields 0..180 degrees, so points below the center (larger screen y) are
        // mirrored. In the dead zone, verifyRadian snaps them to the nearer end of the sweep.
        if ( y > dialY ) // check for fourth quad
            radian = verifyRadian( radian ); 
        
        // A point exactly at the center gives 0/0, so theta is NaN. setValue ignores NaN.
        double theta = radian2theta( radian );

        // This converts to a counterclockwise angle measured from the positive x axis. For
        // example, a point straight below the center gives acos(0) = 90, which becomes 270.
        if ( y > dialY )
            theta = 360 - theta;
        
        return theta;  
    } 
    
    /**
     * Convert the current value to a point on the knob.
     * @return A point on the knob that represents the current value.
     */
    public Point convertValue2Point( ){
        int dialX = calculateDialCenterX();
        int dialY = calculateDialCenterY();   
        // get value to draw position
        double currentTheta = value2theta();
        // The value is 1 for angles below the horizontal axis. moveThetaInRange folds those into
        // the upper half, so the sine comes out positive and y is flipped back below.
        int q = ( currentTheta > 180 && currentTheta < 360 ) ? 1:0;
        double themeta = theta2radian( moveThetaInRange(currentTheta) );
        // The radius minus 6 keeps the 8-pixel indicator inside the plate edge.
        int x = (int)(( dialRadius - 6 ) * Math.cos( themeta ) ) + dialX;
        int y = (int)(( dialRadius - 6 ) * Math.sin( themeta ) ) ;
        // For example, theta 270 folds to 90, so x is the center and y is dialY plus the radius
        // minus 6, the bottom of the dial.
        if ( q == 1)
          y  += dialY;
        else 
          y = dialY - y;
        return new Point(x, y); 
    }

    /**
     * Convert the current value to an angle 0-360.
     * @return The current angle for the value.
     */
    public double value2theta(){
        // The angle runs clockwise from minTheta as the value rises. With the defaults 0..10 and
        // 225..315, the sweep is 270, so value 5 gives 225 - 135 = 90 (top) and value 10 gives
        // -45, which wraps to 315.
        double dialRange = getThetaRange();
        double ratio;
        if ( !direction ) 
               ratio = dialRange * ( value - min ) / this.getRange();
        else   ratio = dialRange * ( max - value ) / this.getRange();
        double currentTheta = minTheta - ratio;
        if ( currentTheta <0 )
            currentTheta = 360 + currentTheta;
        return currentTheta ;
    }

    /**
     * Convert angle to a value.
     * @param angle The measure in degrees.
     * @return The value in real units.
     */
    public double theta2value( double angle ) {
        // This is the inverse of value2theta. For example, angle 90 gives tmp 135, and 135/270*10
        // = 5. Angles in the dead zone map outside min..max, e.g. 270 gives 11.67, which setValue
        // then drops.
        double tmp = minTheta - angle;
        if (tmp<0 )
            tmp = 360 + tmp;
        double res;  
        double dialRange = getThetaRange();
        if ( !direction)
            res = (  tmp/ dialRange ) * this.getRange() + min ;
        else 
            res = max -  (  tmp/dialRange ) * this.getRange() ;
        return res ;  
    }
        
    /**
     * Get the range of theta.
     * @return The range measure in degrees.
     */
    protected double getThetaRange() {
     // This measures the clockwise sweep from minTheta to maxTheta, wrapping through 0. Equal
     // angles mean a full 360 turn.
     if       (this.minTheta < this.maxTheta)
           return ( this.minTheta + ( 360 - this.maxTheta) );
     else if  (this.maxTheta < this.minTheta)
           return ( this.minTheta - this.maxTheta );
     else
           return 360;
    }
        
    /**
     * Calculate a valid radian value. 
     * @param radian The measure in radians.
     * @return The valid radian value. 
     */    
    public double verifyRadian( double radian ) {
        double minRadian = theta2radian( moveThetaInRange( this.minTheta));
        double maxRadian = theta2radian( moveThetaInRange( this.maxTheta));
        // Both limits are folded into the upper half. A radian strictly between them lies in the
        // unused gap, and it is replaced by whichever limit is nearer.
        if ( radian < minRadian && radian > maxRadian ) {
            double retVal   = ( minRadian - radian ) > ( radian - maxRadian ) 
                                    ? maxRadian : minRadian;
            return retVal;
        }            
        return radian;
    }
       
    /**
     * Gets the range of the knob.
     * @return The range of the knob in real units.
     */
    public double getRange() {
       return ( this.max - this.min );
    }        

    /**
     * Handles mouse drag events.
     * @param evt The mouse drag event.
     */
    public void mouseDragged( MouseEvent evt ) {
     // move the point
     oldPoint  = newPoint;
     // oldPoint and newPoint are only recorded here; nothing in this class reads them.
     newPoint  = new Point( evt.getX(), evt.getY() );
        
     // get angle from x position and center in component    
     double angle = calculateThetaFromPoint( evt.getX(), evt.getY() );
         
     // change the value and fire a change event
     setValue( theta2value( angle ) );
              
     // force redraw
     repaint();      
    }
    
    /**
     * Handles Mouse events - called only for pressed hence place holder for released.
     * @param evt The mouse event.
     */
     public void mousePressed( MouseEvent evt ) { mouseDragged( evt );}
     /**
      * A press is routed through mouseDragged, so a single press jumps the indicator to the
      * pointer.
      */
     public void mouseClicked( MouseEvent evt ) {}
     public void mouseReleased( MouseEvent evt ) {}
     public void mouseMoved( MouseEvent evt ) {}
     public void mouseEntered( MouseEvent evt ) {}         
     public void mouseExited( MouseEvent evt ) {}         
        
       
    /**
     * Calculate the top of the knob.
     * @return The vertical coordinate for the top of the knob.
     */
    protected int calculateDialMax() {
     // Uses the padding from the last paint, since paintComponent recomputes it.
     return showRuler ? calculateComponentTop() + padding/2 :
                        calculateComponentTop() ;
    }
        
    /**
     * Calculate the bottom of the knob.
     * @return The vertical coordinate for the bottom of the knob.
     */
    protected int calculateDialMin() {
      return showRuler ? calculateComponentBottom() - padding/2 : 
                      calculateComponentBottom() ;
    }
        
    /**
     * Calculate the left of the knob.
     * @return The horizontal coordinate for the left of the knob.
     */
    protected int calculateDialLeft() {
        return showRuler ? calculateComponentLeft() + padding/2 : 
                        calculateComponentLeft() ;
    }
        
    /**
     * Calculate the right of the knob.
     * @return The horizontal coordinate for the right of the knob.
     */
    protected int calculateDialRight() {
        return showRuler ? calculateComponentRight() - padding/2 : 
                        calculateComponentRight() ;
    }
    
    /**
     * Calculate the center Y coordinate of the knob.
     * @return The vertical coordinate of the middle of the knob.
     */
    protected int calculateDialCenterY() {
        return ( calculateDialMax() + calculateDialMin() ) / 2 ;
    }
    
    /**
     * Calculate the center X coordinate of the knob.
     * @return The horizontal coordinate of the middle of the knob.
     */
    protected int calculateDialCenterX() {
        return ( calculateDialRight() + calculateDialLeft() ) / 2 ;
    }    
    
    /**
     * Resize the bounding rect for the widest and tallest values.
     * @param g Graphics information.
     */
    protected void calculateDimensions( Graphics g ) {
        componentWidth  = calculateComponentWidth( g );
        componentHeight = calculateComponentHeight( g );
        // This keeps the dial square by shrinking the larger side. For example, 200x150 becomes
        // 150x150.
        if ( componentWidth > componentHeight )
           componentWidth = componentHeight;
        else if ( componentHeight > componentWidth )
           componentHeight = componentWidth;
            
    }
    
    /**
     * Calculate the height of the inside of the border.
     * @param g Graphics information.
     * @return The height of the component.
     */
    private int calculateComponentHeight(Graphics g) {
     Insets insets = this.getInsets();
     FontMetrics metrics = g.getFontMetrics();
     // leave room for the ruler labels when the ruler is showing
     return showRuler ? getHeight() - insets.top - insets.bottom 
                        - 2 * metrics.getHeight() :
                        getHeight() - insets.top - insets.bottom;
    }
     
    /**
     * Calculate the width of the inside of the border.
     * @param g Graphics information.
     * @return The width of the component.
     */
    private int calculateComponentWidth( Graphics g){
     Insets i           = this.getInsets();
     FontMetrics metric = g.getFontMetrics();  
     // Room is reserved on each side for a label as wide as the printed maximum.
     return showRuler ? getWidth() - i.left - i.right 
                        - 2 * metric.stringWidth( Double.toString( max )) :
                        getWidth() - i.left - i.right;
    }
        
    /**
     * The top of the inside of the border.
     * @return The height of the component.
     */
    protected int calculateComponentTop(){
     Insets i = this.getInsets();
     // This centers the square in the inset area. For example, a height of 130 with no insets and
     // componentHeight 110 gives h = 20, so top is 10 and bottom is 120.
     int h = getHeight() - i.top  - i.bottom - this.componentHeight;
     return ( i.top + ( h / 2 ) );
    }
        
    /**
     * The bottom of the inside of the border.
     * @return The bottom of the component.
     */
    protected int calculateComponentBottom(){
     Insets i = this.getInsets();
     int h = getHeight() - i.top  - i.bottom - this.componentHeight;
     return ( getHeight() - i.bottom - ( h / 2 ) );
    }
        
    /**
     * The left of the inside of the border.
     * @return The width of the component.
     */
    protected int calculateComponentLeft(){
     int w;
     Insets i = this.getInsets();  
     w = (getWidth() - i.right  - i.left - this.componentWidth );
     return ( i.left + ( w / 2 ) );
    }
                
    /**
     * The right of the inside of the border.
     * @return The right of the component.
     */
    protected int calculateComponentRight(){
     int w;
     Insets i = this.getInsets();  
     w = (getWidth() - i.right  - i.left- this.componentWidth );
     return ( getWidth() - i.right - ( w / 2 ) );
    }    
        
        
    /**
     ****************************************************************************
     * Set / Get methods. <p>
     ****************************************************************************    
     */
    
    /**
     * The enabled state of the knob
     * @param enabled true=ON or false=OFF
     */
    public void setEnabled( boolean enabled ) {
        // The early return prevents adding this component as a listener twice, which would deliver
        // every mouse event twice.
        if ( enabled == this.enabled )
            return;    
        else
            this.enabled = enabled;        
        
       // handle component enable/disable
       super.setEnabled( this.enabled );        
       if ( this.enabled ) {
          addMouseMotionListener( this );
          addMouseListener( this );          
       }
       else {
          removeMouseMotionListener( this );
          removeMouseListener( this );
       }

       // force repaint
       repaint();        
    }

    /**
     * The enabled state of the knob
     * @return true=ON or false=OFF
     */
    public boolean getKnobEnabled() {
        return enabled;
    }    
    
    /**
     * Set the maximum value for the knob.
     * @param max The max value.
     */
    public void setMaximum( double max ) { this.max = max; 
                                             // Clamping the current value here posts no change
                                             // event.
                                             if ( this.value > this.max ) 
                                               this.value = this.max;
                                             if ( this.ruler != null )
                                               ruler.setMaximum( this.max );   
                                             repaint( ); }
                                             
    /**
     * Get the maximum value of the knob.
     * @return The knob maximum value.
     */
    public double getMaximum(){ return this.max; }

    /**
     * Set the minimum value for the knob.
     * @param min The min value.
     */
    public void setMinimum( double min ) { this.min = min;  
                                           // Clamping the current value here posts no change
                                           // event.
                                           if ( this.value < this.min ) 
                                             this.value = this.min;
                                           if ( this.ruler != null )
                                             ruler.setMinimum( this.min ); 
                                           repaint( ); }
    
    /**
     * Get the minimum value of the knob.
     * @return The knob minimum value.
     */                                             
    public double getMinimum(){ return this.min; } 

    /**
     * Set the value for the knob.
     * @param value The knob value.
     */
    public void setValue( double value ) { 
        // A NaN arrives from calculateThetaFromPoint when the pointer is at the dial center.
        if (  Double.isNaN( value ) ) return;
        // Out-of-range values are dropped without notice. In-range values notify listeners even
        // when the value did not change.
        if ( value <= this.max && value >= this.min ) {
            this.value = value; 
            postChangeEvents();
            repaint( ); 
        }
    }

    /**
     * Get the value for the knob.
     * @return The knob value.
     */                                                 
    public double getValue(){ return this.value; }    

    /**
     * Set the  maximum angle for the knob.
     * @param maxTheta max angle for the knob.
     */
    public void setMaxTheta( double maxTheta ) { this.maxTheta = maxTheta; 
                                                // The current value is kept; only the angle it maps
                                                // to changes.
                                                if ( this.ruler != null )
                                                  ruler.setMaxTheta( this.maxTheta );
                                                this.repaint( ); }       

    /**
     * Get the maximum angle of the knob.
     * @return The knob maximum angle value.
     */                                             
    public double getMaxTheta(){ return this.maxTheta; }     

    /**
     * Set the  minimum angle for the knob.
     * @param minTheta min angle for the knob.
     */
    public void setMinTheta( double minTheta ) { this.minTheta = minTheta;
                                                 if ( this.ruler != null )
                                                   ruler.setMinTheta( this.minTheta );
                                                 repaint( ); } 

    /**
     * Get the minimum angle of the knob.
     * @return The knob minimum angle value.
     */                                             
    public double getMinTheta(){ return this.minTheta; }

    /**
     * Set the orientation of the knob 
     * @param mode false=CW, true=CCW.
     */
    public void setDirection( boolean mode ) { 
        this.direction = mode;
        if ( this.ruler != null )
            ruler.setDirection( this.direction );
        this.repaint( );    
    }
    
    /**
     * Get the orientation of the knob.
     * @return mode false=CW, true=CCW.
     */
    public boolean getDirection( ) {
        return this.direction;
    }
    
    /**
     * Set the indicator color.
     * @param indicatorColor the indicator color.
     */
    public void setIndicatorColor( Color indicatorColor ) { 
        this.indicatorColor = indicatorColor;
        this.repaint( );
    }

    /**
     * Get the indicator color.
     */
    public Color getIndicatorColor( ) { return this.indicatorColor; }

    /**
     * Turn the rule on or off.
     * @param mode false=OFF, true=ON.
     */
    public void setShowRuler( boolean mode ) { 
        this.showRuler = mode;
        if ( this.showRuler && this.ruler == null ) {
            ruler = new TMArcRuler();
            configRuler();
        }
        this.repaint( );
    }
    
    public boolean getShowRuler( ) { return this.showRuler; }
    
    
    /**
     * Methods for use with component events.
     * Registers a ChangeListener with TMKnob
     * @param cl ChangeListener
     */
    public void addChangeListener( ChangeListener cl ) { myChangeListeners.addElement( cl ); }
    public void removeChangeListener( ChangeListener cl ) { myChangeListeners.removeElement( cl ); }    
    private void postChangeEvents() {
        // One event instance is shared by all listeners, which are called in registration order. A
        // listener added twice is called twice, and one remove takes away only one copy.
        ChangeEvent ce = new ChangeEvent( this );
        for ( int i = 0; i < myChangeListeners.size(); i++ ) { 
            ((ChangeListener)myChangeListeners.elementAt( i ) ).stateChanged( ce );
        }
    }    
} // end of class
