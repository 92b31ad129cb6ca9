package com.mathworks.mwt.window;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * MWWindowActivater
 *
 * <b>Description</b>:
 * Window listener that forwards activation and closing events to an
 * <CODE>MWWindowOwner</CODE>, or disposes the window when there is no owner.
 *
 */
public class MWWindowActivater extends WindowAdapter
{
  // Platform code 0 is the Macintosh
  private static boolean sMacintosh = PlatformInfo.getPlatform() == 0;
  
  
  /**
   * Reference to the component whose window is being tracked. The reference is
   * released on close so that it may be garbage collected.
   */
  private Component fThing;
  
  
  /**
   * Reference to the MWWindowOwner type object that we will trigger to perform the close event.
   */
  private MWWindowOwner fOwner;
  
  
  /**
   * Construct a new window activater for the specified component.
   *
   * @param thing if this is an <CODE>MWWindowOwner</CODE>, it will handle windowClosing
   *        events for the window
   */
  public MWWindowActivater(Component thing)
  {
    // A null component is accepted. It yields no owner and no Macintosh enabling.
    fThing = thing;

    if (thing instanceof MWWindowOwner)
    {
      // if so keep a copy for windowClosing message, otherwise keep copy but ignore
      fOwner = (MWWindowOwner) thing;
    }
  }

  
  /**
   * This callback allows a listener to verify a desire to close this component.
   * If the specified thing is an <CODE>MWWindowOwner</CODE>, forward this message on
   * to the closeWindow handler of the object. If not,destroy the window automatically.
   *
   * @param e a WindowEvent addressed to this component
   */
  public void windowClosing(WindowEvent e)
  {
    if (fOwner != null)
    {
      // Only a result of 0 releases the references. Any other result keeps the owner and
      // component, so later activation events still reach them.
      if (fOwner.closeWindow() == 0)
      {
        // Garbage collect
        fOwner  = null;
        fThing  = null;
      }
    }
    else
    {
      // With no owner, closing always disposes the window and never asks first.
      e.getWindow().dispose();
      
      // Wipe out the reference to the child so that it may be garbage collected.
      fThing = null;
    }
  }
    
  
  /**
   * Called on event receipt if and when this component is deactivated.
   *
   * @param e a WindowEvent addressed to this component
   */
  public void windowDeactivated(WindowEvent e)
  {
    if (fOwner != null)
    {
      fOwner.setActive(false);
    }
    
    // On the Macintosh, disable the component while its window is inactive
    if (sMacintosh && (fThing != null))
    {
      fThing.setEnabled(false);
    }
  }
  
  
  /**
   * Called on event receipt if and when this component is activated.
   *
   * @param e a WindowEvent addressed to this component
   */
  public void windowActivated(WindowEvent e)
  {
    if (fOwner != null)
    {
      fOwner.setActive(true);
    }
      
    // On the Macintosh, re-enable the component when its window becomes active
    if (sMacintosh && (fThing != null))
    {
      fThing.setEnabled(true);
    }
  }
}
