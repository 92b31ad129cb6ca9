package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJCheckBox;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * Check box uicontrol peer. fType 3 identifies the style.
 */
public class CheckboxPeer extends ToggleButtonPeer
{

    public CheckboxPeer()
    {
        super();
        
        fType = 3;
    }

    
  protected void createComponent()
  {
    // Must be built on the EDT. The assert is checked only when assertions are enabled.
    assert SwingUtilities.isEventDispatchThread();
    
    fAbstractButton = new MJCheckBox() {

      /**
       * Return the insets for this check box.
       * <p>
       * These insets are used by the layout to determine how to distribute
       * surrounding space.
       *
       * @return <code>java.awt.Insets</code> for this component
       */
      public Insets getInsets() {
        // Top and bottom come from the look and feel, and left is always +1. Right is -1 when bit
        // 4 of the R13 compatibility mode is set, otherwise +1.
        Insets insets;

        // get the standard insets
        insets = super.getInsets();

        // for R13, Compat needs to be a -1
        if((getR13CompatMode() & 4) == 4)
           insets = new Insets(insets.top, +1, insets.bottom, -1);
        else
           insets = new Insets(insets.top, +1, insets.bottom, +1);

        return(insets);
      }

      // Pass all events to the peer.
      @Override
      public void processEvent(AWTEvent ae) {

        // If the peer is not disabled we want the default Java peer to do 
        // all the normal processing of the event.
        if (fEnable == 1) {
          // Normal Swing handling applies only when fEnable is 1. Any other value routes the event
          // to doProcessEvent.
          super.processEvent(ae);
        }
        // If the peer is disabled we want to handle the processing of the
        // event.
        else {
          doProcessEvent(ae);
        }
      } 
    };
    
    fComponent = fAbstractButton;
    
    // To enable keyboard traversal via Matlab's 'drawnow'.
    fAbstractButton.setFocusable(true);
    
    // Turn off auto-mnemonic.
    ((MJCheckBox)fAbstractButton).setAutoMnemonicEnabled(false);
  }
   
  
  /**
   * Logs the CData request; check boxes do not use CData.
   *
   * @return false so no actual setting is done
   */
      protected boolean doPreSetCData(BufferedImage cData) {
    // Logs message 4 and returns false, so CData is never applied to a check box.
    addLogMessage( 4 );
    return(false);
  }  
}
