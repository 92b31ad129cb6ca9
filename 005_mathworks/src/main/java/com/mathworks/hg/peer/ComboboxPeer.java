package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.hg.peer.types.HGWindowsComboBoxUI;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Popup menu uicontrol peer built on MJComboBox. fType 7 identifies the style.
 */
public class ComboboxPeer extends AbstractUicontrolPeer
{
    MJComboBox   fCombobox;
    
    // Some LaF's (like the UNIX one) may reset the arrow
    // button (or the delegate) when certain things about
    // the component change.  Track whether the arrow
    // button is configured so it can be updated when
    // the enable state changes:
    boolean fIsArrowButtonConfigured = true;
    
    HGRectangle    fPosition = new HGRectangle();
    ComboboxUicontrolActionListener fListener;
    private boolean    fListenersEnabled = false;

    boolean       fFontSetInProgress;  // must avoid recursion
    
    double[] fValue;  // so we can restore it.
    double   fMax;
    double   fMin;

    private static int sMarginCorrection = 2;


    public ComboboxPeer()
    {
        super();
        
        fType = 7;
    }

    
  protected void createComponent()
  {
    assert SwingUtilities.isEventDispatchThread();
    
    fCombobox = new MLComboBox();
    fComponent = fCombobox;
    
    fCombobox.setEditable(false); // never editable, but do this anyway
    // Up to 20 rows show before the list scrolls.
    fCombobox.setMaximumRowCount(20);
    
    fCombobox.setFocusable(true);
  }

  
  protected boolean doPreSetString(String[] strings)
  {
    super.doPreSetString(strings);
    
    return true;
  }  

  
  /**
   * Listeners are off while the model is rebuilt, so clearing and refilling fire no callbacks.
   * Null strings leave the items and selection unchanged.
   */
  protected void doSetString(String[] strings)
  {
    // stop the listener so we don't get events for this activity:
    removeUicontrolActionListeners();  // get rid of the ActionListner

    if( null != strings )
      {
        String[] unicodeStrings = deriveUnicodeFromFont( strings );

        DefaultComboBoxModel model;
        
        boolean replaceModel = false;
        
        // Large lists get a fresh model instead of clearing the current one
        if(unicodeStrings.length > 99) {
            model = new DefaultComboBoxModel();
            replaceModel = true;
        } else {
            model = (DefaultComboBoxModel) fCombobox.getModel();
            fCombobox.setSelectedIndex(-1);
            model.removeAllElements();
        }
        
        for( int ii = 0; ii < unicodeStrings.length; ii++ )
            model.addElement(new ComboBoxElement(unicodeStrings[ii]));
        
        if(replaceModel) {
            fCombobox.setModel(model);
        }

        // Restores the saved selection. If fValue is null or out of range, the model keeps the
        // first item, which it selects on the first add.
        doSetValue( fValue, fMax, fMin );  // Need to do set value now that we are populated
      }

    // Listeners are re-added only if they were created before, so a control never wired for
    // callbacks stays unwired.
    if( null != fListener ) addUicontrolActionListeners();  // enable again
  }

    // Have a custom class for our elements. 
    // This allows us to send modified String's to the combo box
    // but have the correct return values in the combo box's
    // ActionListeners...
    private static class ComboBoxElement
    {
        /**
         * Each entry is its own object and equality is by identity, so duplicate strings stay
         * distinct items. toString supplies the displayed text.
         */
        private String fDisplayName;
        
        public ComboBoxElement( String displayName )
        {
            fDisplayName = displayName;
        }
        
        public String toString()
        {
            return fDisplayName;
        }
    }
  /**
   * Works only inside a parent panel. The bounds come from fX, fY, fW and fH, not from the
   * arguments.
   */
  protected void doSetPosition(double l, double r, double w, double h)
  {
    if( fParentPanel != null )
      {
        // We have a control "panel", not just the control:
        double markerSize = 4;
        double border = markerSize + 1;
        double height = ((Component)fCombobox.getRenderer()).getPreferredSize().getHeight();
        height += (border);
        
        int x = (int)fX;
        // For example, fY = 100 and fH = 20 give y = 80.
        int y = (int)(fY-fH);
        int w2 = (int)fW;
        // Height follows the renderer, not fH: a preferred height of 16 plus the border of 5 gives
        // 21.
        int h2 = (int)height;
        
        fParentPanel.setBounds( x, y, w2, h2 );
        fParentPanel.validate();  // force update
      }
  }

  // whenever the font is set on this control the preferred height
  // changes, so we do a setPosition() so everything gets recomputed
  protected void doSetFont( Font font )
  {
    super.doSetFont(font);

    // The new font changes the renderer's preferred height, so the panel bounds are recomputed.
    doSetPosition(fX, fY, fW, fH);  // force a reposition and reevaluation at this point to recompute height
  }  

  
  protected boolean doPreSetValue(double[] values,
				  double   max,
				  double   min)
  {
    // Logs message 11 and returns true, so doSetValue still runs.
    addLogMessage( 11 );
    return(true);
  }  
  
  
  protected void doSetValue(double[] values,
			    double   max,
			    double   min)
  {
    removeUicontrolActionListeners();  // get rid of listener so it won't get events
    fValue = values;  // saved so a later string set can restore the selection
    fMax   = max;
    fMin   = min;
    
    // Only the first value is used. 3 selects index 2, and 2.7 truncates to index 1. Indexes below
    // 0 or past the last item leave the selection unchanged.
    if( values != null && values.length > 0)
      {
        // MATLAB values start at 1, Java at 0:
        int pos = (int)values[0] - 1;
        
        if( ( 0 <= pos ) && ( pos < fCombobox.getItemCount() ) )
          {
            fCombobox.setSelectedIndex( pos );
          }
      }
      
    if( null != fListener ) addUicontrolActionListeners();  // enable action listener again
  }    
  
  
    protected double[] doGetValue() 
    { 
        double[] value = new double[1];
        // With no selection, getSelectedIndex is -1, so this returns 0.
        value[0] = (double) fCombobox.getSelectedIndex() + 1;
        fValue = value;  // save this off so our set string will now have the selection
        
        return value; 
    }


  protected void doSetInactive() 
  {
    super.doSetInactive();
  
    // The arrow button is configured or unconfigured only when the enable state actually changes.
    // getUI must be a BasicComboBoxUI.
    if( ( fEnable == 1 ) && ( ! fIsArrowButtonConfigured ) )
    {
        ((BasicComboBoxUI)fCombobox.getUI()).configureArrowButton();
        fIsArrowButtonConfigured = true;
    }
    else if( ( fEnable != 1 ) && ( fIsArrowButtonConfigured ) )
    {
        ((BasicComboBoxUI)fCombobox.getUI()).unconfigureArrowButton();
        fIsArrowButtonConfigured = false;
    }
  }
  
  
  // Uicontrol events:
  
  protected void addUicontrolActionListeners()
  {
    // Idempotent: the flag stops double registration, which would fire each callback twice.
    if( fListenersEnabled == true ) return;

    if( fListener == null ) fListener = new ComboboxUicontrolActionListener();
    fCombobox.addActionListener( fListener );
    fCombobox.addItemListener( fListener );
    fCombobox.addKeyListener( fListener );
    
    fListenersEnabled = true;
  }
 
  protected void removeUicontrolActionListeners()
  {
      // Does nothing unless the listeners are currently registered.
      if ( ( fListener == null ) || ( fListenersEnabled == false ) ) return;
    
    fCombobox.removeKeyListener( fListener );
    fCombobox.removeItemListener( fListener );
    fCombobox.removeActionListener( fListener );
    
    fListenersEnabled = false;
  }
  
    
    // Swing components on the Mac don't work quite right.
    // We need to tunnel the events down from the CustomComboBox
    // to the Swing button to prevent this:
    private class MLComboBox extends MJComboBox 
    {
        
        public MLComboBox() 
        {
            super( new DefaultComboBoxModel() );
            
            // On the Mac the arrow button's mouse events are forwarded to the combo box, so a
            // disabled control routes them through doProcessEvent.
            if( PlatformInfo.isMacintosh() )
            {
                // At this point, component 0 of the combo box is the arrow button
                Component arrowButton = this.getComponent(0);
                
                // Forward the arrow button's mouse events to the combo box:
                if( arrowButton instanceof JButton )
                {
                    MacArrowButtonMouseListener listener = new MacArrowButtonMouseListener();
                    arrowButton.addMouseListener(listener);
                    arrowButton.addMouseMotionListener(listener);
                }
            }
        }
        
        /**
         * Overrides the insets to get the combo box to be flush to the markers.
         *
         * @return <code>java.awt.Insets</code> for this component
         */
        public Insets getInsets() 
        {
          Insets insets = super.getInsets();
          int left = -1;
          
          return new Insets(insets.top, left, insets.bottom, 0);
        }
        
        // Pass all events to the peer.
        public void processEvent(AWTEvent ae)
        {
            // If the peer is not disabled we want the default Java peer to do 
            // all the normal processing of the event.
            if (fEnable == 1) 
            {
                super.processEvent(ae);
            }
            
            // If the peer is disabled we want to handle the processing of the
            // event.
            else
            {
                doProcessEvent(ae);
            }
        }
        
        public void updateUI() 
        {
            // Only this exact Windows look-and-feel class gets HGWindowsComboBoxUI. Subclasses of
            // it use the default UI.
            if( UIManager.getLookAndFeel().getClass().getName()
                .equals( "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" ) )
            {
                setUI( new HGWindowsComboBoxUI() );
            }
            else
            {
                super.updateUI();
            }
        }
        
        private class MacArrowButtonMouseListener extends MouseAdapter implements MouseMotionListener
        {
            public void mousePressed(MouseEvent ae)
            {
                dispatchToComboBox(ae);
            }
            
            public void mouseReleased(MouseEvent ae)
            {
                dispatchToComboBox(ae);
            }
            
            public void mouseDragged(MouseEvent ae)
            {
                dispatchToComboBox(ae);
            }
            
            public void mouseMoved(MouseEvent ae)
            {
                dispatchToComboBox(ae);
            }
            
            public void dispatchToComboBox( AWTEvent ae )
            {
                // Forwarded only while disabled. When enabled, the button handles its own events.
                if( fEnable != 1 )
                    MLComboBox.this.dispatchEvent(ae);
            }
        }
    }
    
  private class ComboboxUicontrolActionListener extends KeyAdapter
                             implements ActionListener, ItemListener
  {
    /**
     * A selection change resets this to 0, and the next action fires. Off Windows the count then
     * goes to 1, so the following action is suppressed, and at 2 actions fire again. On Windows it
     * stays 0 or 2, so every action fires.
     */
    int unixFixFlag = 2;  // countdown starts at 2
        
    public void actionPerformed(ActionEvent e)
    {
        if( unixFixFlag != 1 )
        {
            UicontrolEvent uiEvent = new UicontrolEvent(ComboboxPeer.this, e.getSource());
            fireUicontrolAction(uiEvent);
            refreshUicontrol();
        }

        if( !PlatformInfo.isWindows() ) unixFixFlag++;
    }

    public void itemStateChanged(ItemEvent e)
    {
        unixFixFlag = 0;
    }
    
    public void keyPressed(KeyEvent e)
    {
        // Enter and Space fire the callback even when the selection does not change.
        if( ( e.getKeyCode() == KeyEvent.VK_ENTER ) ||
            ( e.getKeyCode() == KeyEvent.VK_SPACE ) )
        {
            UicontrolEvent uiEvent = new UicontrolEvent(ComboboxPeer.this, e.getSource());
            fireUicontrolAction(uiEvent);
            refreshUicontrol();
        }
    }
  }
}
