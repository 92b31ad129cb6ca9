package com.mathworks.toolbox.curvefit;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

//for window closed and for minimum size
class CFFrame extends MJFrame
    implements CFToolClearListener {

    /**
     * The icon is loaded once per frame and reused on later calls.
     */
    private ImageIcon fMatlabIcon = null;
    private Dimension fMinSize = null;
    
    //prev. bounds (before a resize occurs)
    private Rectangle fOldBounds = null;
    private ResizeListener fResizeListener;

    CFFrame() {
        this(""); 
    }
    
    CFFrame(String aTitle) {
        super(aTitle);
        
        setMatlabIcon();
        
        // register ourselves so we get notified of a boot/clear 
        CFToolClearManager.getCFToolClearManager().addListener(this);
    }


    /**
     * Uses the current size, so call after sizing. For example, a 1280x1024 screen and a 400x300
     * frame give location (440, 362). A frame larger than the screen gets negative coordinates.
     */
    public void center()  {
        Dimension screenSize = this.getToolkit().getScreenSize ();
        Dimension size = this.getSize ();
        this.setLocation ((screenSize.width - size.width) / 2,
                          (screenSize.height - size.height) / 2);
    }



    private void setMatlabIcon() {
        if (fMatlabIcon == null) {       
            if (PlatformInfo.isWindows()) {
                // The Windows path is relative to this class's package; the other path is
                // absolute. The Class object is looked up once and cached in cfFrameClass.
                fMatlabIcon = new ImageIcon((cfFrameClass == null ? cfFrameClass = CFFrame.classForName("com.mathworks.toolbox.curvefit.CFFrame") : cfFrameClass).getResource("resources/matlabicon.gif"));
            } else {
                fMatlabIcon = new ImageIcon((cfFrameClass == null ? cfFrameClass = CFFrame.classForName("com.mathworks.toolbox.curvefit.CFFrame") : cfFrameClass).getResource("/com/mathworks/toolbox/curvefit/resources/matlabicon48.gif"));
            }
        }        
        
        setIconImage(fMatlabIcon.getImage()); 
    }


    /**
     * Every frame registers in its constructor, so a tool clear disposes all open frames.
     */
    public void cfToolClearing() {
        dispose();
    }


    public void dispose() {
        // Hands the dispose over to the Event Dispatch Thread only when off that thread and
        // PlatformInfo.isVersion2() holds. Otherwise it disposes directly on the calling thread.
        if (!SwingUtilities.isEventDispatchThread() &&
            PlatformInfo.isVersion2()) {
            // Outside the Event Dispatch Thread, hand the dispose over
            // to it.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        superDispose();
                    }});
        }
        else {
            super.dispose();
        }
    }
    
    
    /**
     * Inside the anonymous Runnable, "super" refers to the Runnable's superclass, so this helper
     * is needed to reach the frame's own superclass dispose.
     */
    private void superDispose() {
        super.dispose();
    }



    /**
     * Takes the frame's current size as its minimum, so call it after the frame has its intended
     * size.
     */
    public void setMinimumSize() {
        setMinimumSize(this.getSize(), this.getBounds());
    }

   public void setMinimumSize( Dimension minSize, Rectangle oldBounds ) {
      fMinSize = minSize;
      fOldBounds = oldBounds;
      
      fResizeListener = new ResizeListener( this ); 
      addComponentListener( fResizeListener );
   }
   
   private void resize() {
      // Detached during correction so that its own setBounds does not trigger resize again. It is
      // re-attached at the end.
      removeComponentListener( fResizeListener );
      
      Rectangle newBounds = this.getBounds();
      if (newBounds.width < fMinSize.width || 
          newBounds.height < fMinSize.height) {
         Rectangle correctedSize = new Rectangle();
         //if we are smaller than minimum width
         if (newBounds.width < fMinSize.width) {
            correctedSize.width = fMinSize.width;
            //if the change in size was on the right edge
            if (newBounds.x == fOldBounds.x) {
               correctedSize.x = fOldBounds.x;
            }
            //if the change in size was on the left edge
            else {
               // Keeps the right edge fixed. For example, with a minimum width of 400 and the left
               // edge dragged to x=250 at width 350, x becomes 250+350-400 = 200, so the right
               // edge stays at 600.
               correctedSize.x = newBounds.x + newBounds.width - fMinSize.width;
            }
         }
         else {  //wide enough
            correctedSize.width = newBounds.width;
            correctedSize.x = newBounds.x;
         }
         if (newBounds.height < fMinSize.height) {
            correctedSize.height = fMinSize.height;
            //if the change in size was on the bottom edge
            if (newBounds.y == fOldBounds.y) {
               correctedSize.y = fOldBounds.y;
            }
            //if the change in size was on the top edge
            else {
               correctedSize.y = newBounds.y + newBounds.height - fMinSize.height;
            }
         }
         else {  //tall enough
            correctedSize.height = newBounds.height;
            correctedSize.y = newBounds.y;
         }
         
         setBounds( correctedSize );
         this.validate();
      }  //if need to resize (new size too small)
      
      //save old size
      fOldBounds = getBounds();
      
      addComponentListener( fResizeListener );
   }
   
   private static class ResizeListener extends ComponentAdapter {
      
      private final CFFrame frame;
      
      private ResizeListener( CFFrame frame_ ) {
         frame = frame_;
      }
      
      public void componentResized( ComponentEvent e ) {
         frame.resize();
      }
      
      /**
       * Moves also go through resize so that fOldBounds tracks the latest position.
       */
      public void componentMoved( ComponentEvent e ) {
         frame.resize();
      }
   }
   
   static Class cfFrameClass;
   
   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
    */
   static Class classForName (String className) {
       try {
           return Class.forName (className);
       } catch (ClassNotFoundException cnfe) {
           throw new NoClassDefFoundError (cnfe.getMessage ());
       }
   }
}   //class CFFrame extends MJFrame
