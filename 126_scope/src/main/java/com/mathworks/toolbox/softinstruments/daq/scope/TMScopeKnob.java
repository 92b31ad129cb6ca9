package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

//============================================================================>>
// BEGIN CLASS DEFINITION
//============================================================================>>
public class TMScopeKnob extends TMKnob {
       
 private double                     delta     = 0.0;
 private double                     oldDelta  = 0.0;
     public void init() {
      // This runs from the base constructor before createRuler, so no ruler is built. It also runs
      // before this class's own field initializers, so it sets only base fields. Equal angles give
      // a full 360 sweep.
      showRuler  = false;
      maxTheta   = 0;
      minTheta   = 0;
     }    

     public Dimension getPreferredSize() {
          return new Dimension( 60, 60 );
     }
         
     public double getDelta( ) {
      return delta;
     }
     
     /**
      * This fires no change event and no repaint.
      */
     public void setDelta( double newDelta ) {
      delta = newDelta;  
         
   }
        
     /**
      * Handles mouse drag events.
      * @param evt The mouse drag event.
      */
     public void mouseDragged( MouseEvent evt ) {

      // get click counts - must be 0 to drag
      int clickCount = evt.getClickCount();     
     
      // Only events with a click count of 0 are handled. A press normally reports 1, so the call
      // from mousePressed returns here and does not move the value.
      if ( clickCount != 0 ) return;
              
      // get angle from x position and center in component    
      double angle = calculateThetaFromPoint( evt.getX(), evt.getY() );
         
      // set the delta and old delta
      double step = angle - oldDelta;
      if ( step > 180 ) step -= 360;
      else if ( step < -180 ) step += 360;
      setDelta( step );
      // The delta is the angle difference wrapped to the shortest turn. For example, going from 350 to 5
      // gives 15.
      oldDelta = angle;  
         
      // handle in base class for drawing and repaint
      super.mouseDragged( evt );
     }
         
     /**
      * Handles Mouse events - called only for pressed hence place holder for released.
      * @param evt The mouse event.
      */
     public void mousePressed( MouseEvent evt ) {
      // This seeds oldDelta so the first drag step measures from the press point.
      oldDelta = calculateThetaFromPoint( evt.getX(), evt.getY() );
      mouseDragged( evt );
     }

} // end of class
