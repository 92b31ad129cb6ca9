package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Graphics;
import java.awt.Point;

/**
 * A round knob that allows for basic alphanumeric input.<p>
 * See example for use.
 *
 * @see TMArcSlider
 * @see TMArcRuler
 * @see TMScopeKnob
 * @see TMAxesBar
 */
public class TMKnob extends TMArcSlider {
    
    public TMKnob() {
     super();    
    }  
  
    /**
     * Define how the component will be drawn.
     * @param g the graphics context
     */  
    public void drawComponent( Graphics g, int left, int top, int width, int height ){ 

      // use nice graphics
      new TMKnobGraphics2D().setRenderingHint( g ); 

      // draw the shell or drop shadow
      g.setColor( this.getForeground().brighter() ) ;
      // Arcs run counterclockwise from 3 o'clock, so 45..225 is the upper-left half (lighter) and
      // the other half is darker, giving a raised shell.
      g.fillArc( left, top, width, height, 45, 180 );  
      g.setColor( this.getForeground().darker() );
      g.fillArc( left, top, width, height, 45, -180 );
  
      // draw the plate
      int calculateHilitePad  = calculateHilitePad( width );
      g.setColor( this.getForeground() ) ;
      // The plate is inset by the hilite pad on each side, leaving a ring of shell visible. For
      // example, width 100 gives pad 12 and a plate 76 wide.
      g.fillOval( left + calculateHilitePad, 
                  top  + calculateHilitePad, 
                  width - 2*calculateHilitePad,
                  height- 2*calculateHilitePad);            
    }

    /**
     * Define how the indicator will be drawn.
     * @param g the graphics context
     */  
    public void drawIndicator( Graphics g, Point point, Point center ){                   
     // draw highlight   
     g.setColor( this.getForeground().darker() );
     // The shading is the reverse of the shell, so the 8-pixel indicator looks recessed. The
     // 6-pixel plate is centered on the same point.
     g.fillArc( point.x - 4, point.y - 4, 8, 8, 45, 180 );
         
      // draw shadow
     g.setColor( this.getForeground().brighter() );
     g.fillArc( point.x - 4, point.y - 4, 8, 8, 45, -180 );
         
     // draw plate
     g.setColor( this.getForeground() ) ; 
     g.fillOval( point.x - 3, point.y - 3, 6, 6 ) ;
    }   
      
    /**
     * Padding between the knob and the ruler.
     * @param width the width of the component
     */  
    public int calculateHilitePad( int width ) {
        // This is 12% of the width, truncated. For example, 86 gives 10.
        return (int)( width * .12 );
    }


} // end of class
