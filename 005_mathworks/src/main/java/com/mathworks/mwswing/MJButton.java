package com.mathworks.mwswing;

import com.mathworks.mwswing.text.MTextAction;
import com.mathworks.util.PlatformInfo;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.AccessibleContext;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Subclasses the Java Swing JButton to add fly-over behavior.
 * 
 * NOTE: When changing the action, the icon and toolTipText must be after the action.
 */
public class MJButton extends JButton {
	
  protected boolean fFlyOverAppearance = false;
  protected boolean fAcceptFocus = true;
  protected boolean fAutoMnemonicEnabled = true;
  private String fOriginalString;
  private boolean fInPaint;
  private PropertyChangeListener fActionPropertyHandler;

  protected final static String BASE_NAME = "Button";



  
  

  /**
   * Class constructor.
   */
  public MJButton() {
		super();
    doCustomSetup();
    addSafetyListener();
	}
	
  /**
   * Class constructor.
   */
  public MJButton(Action action) {
    setAction(action);
    doCustomSetup();
    addSafetyListener();
  }

	/**
   * Class constructor.
	 *
   * @param icon Button icon.
   */
	public MJButton(Icon icon) {
		super(icon);
    doCustomSetup();
    addSafetyListener();
	}

	/**
   * Class constructor.
	 *
	 * @param label Button label.
	 */
	public MJButton(String label) {
    setText(label);
    doCustomSetup();
    addSafetyListener();
	}

  /**
   * Class constructor.
	 *
	 * @param label Button label.
   * @param icon Button icon.
	 */
	public MJButton(String label, Icon icon) {
		super(icon);
    setText(label);
    doCustomSetup();
    addSafetyListener();
	}
	
  /**
   * Configures the fly-over appearance.
   */
	protected void doCustomSetup() {
    // The border is painted exactly when fly-over is off. With the Windows XP appearance,
    // setBorderPainted still forces false for fly-over buttons.
    setBorderPainted(!fFlyOverAppearance);

    FlyOverListener flyListener = new FlyOverListener();
    addMouseListener(flyListener);
    addFocusListener(flyListener);

    // One shared static listener serves every button; it gets the button from the event.
    addHierarchyListener(sLocalHierarchyListener);
	}

  private void addSafetyListener()
  {
    // The threading check is read once, at construction. Buttons built while checks are off never
    // get the listener.
    if (MJUtilities.threadingChecksEnabled())
      addPropertyChangeListener(new PropertySafetyListener(this));
  }
  
	/**
	 * Set a new button label.
	 *
	 * @param label New button label.
	 */
	public void setText(String label) {
    // The raw label, ampersand included, is kept so setAutoMnemonicEnabled can apply it again.
    fOriginalString = label;

    if (!fAutoMnemonicEnabled) {
      super.setText(label);
      return;
    }

    // A null label clears both the text and the mnemonic.
    if (label == null) {
      super.setText(null);
      setMnemonic('\0');
      return;
    }
    
    // Create button label by excising ampersand character
    String resolvedLabel = MJUtilities.exciseAmpersand(label);
    super.setText(resolvedLabel);
	
    // Set the mnemonic from the ampersand-marked character
    MJUtilities.setMnemonicFromText(this, label);
	}

	/**
	 * Specifies whether to use automatic mnemonics provided by the text
	 * decorated with ampersand. For example, specifying this to <code>true</code>
   * with the string "&Save" will set the mnemonic to the 'S' character.
   * <p>
   * Default: <code>true</code>.</p>
   * 
	 * @param isEnabled Set to true to activate automatic mnemonics or
   * false to disable.
	 */
	public void setAutoMnemonicEnabled(boolean isEnabled) {
    fAutoMnemonicEnabled = isEnabled;
    // Re-applies the stored label under the new setting. With auto mnemonics off, the ampersand is
    // shown literally.
    setText(fOriginalString);
	}
  
  /**
   * Gets the state of automatic mnemonic assignment.
   * 
   * @return true if automatic mnemonic are enabled, otherwise false.
   */
  public boolean isAutoMnemonicEnabled() {
    return fAutoMnemonicEnabled;
  }

  /**
   * Set a fly-over appearance where the button is painted as flat
   * text until the mouse moves over it or it gains focus.
	 *
	 * @param flag Set to <code>true</code> to enable a fly-over
   * appearance.
	 */
  public void setFlyOverAppearance(boolean flag) {
    fFlyOverAppearance = flag;
    setBorderPainted(!flag);
	}

  /**
   * Set if the component can be selected by traversing the keyboard
	 * focus FocusTraversalPolicy.
	 *
	 * @param flag Set to <code>true</code> to let this component to
   * participate in the keyboard focus FocusTraversalPolicy.
	 */
  public void setFocusTraversable(boolean flag) {
    fAcceptFocus = flag;
    setRequestFocusEnabled(flag);
  }

  /**
   * Return information about the component's appearance.
	 *
	 * @return <code>true</code> to enable a fly-over
   * appearance, otherwise <code>false</code>.
	 */
  public boolean hasFlyOverAppearance() {
    return fFlyOverAppearance;
	}
	
  /**
   * Return information about the component's appearance.
	 *
	 * @return <code>true</code> to enable keyboard focus
   * traversal, otherwise <code>false</code>.
	 */
  public boolean isFocusTraversable() {
    return fAcceptFocus;
	}

	/**
	 * Extends from the super class to handle specific updates of
	 * the state of this widget from a binding to an action. We handle
   * the "MnemonicIndex" property.
	 *
	 * @param action Action to handle.
	 */
	public void setAction(Action action) {
		
    Action oldAction = this.getAction();
    if (oldAction != null) {
      // Detaches from the previous action first, so it stops updating this button.
      oldAction.removePropertyChangeListener(fActionPropertyHandler);
    }

    super.setAction(action);

    // There is no action bound to this button
    if (action == null) {
      // Only buttons whose previous action was one of these types get their icon and name reset,
      // to the name "Button".
      if (oldAction instanceof MJAbstractAction || oldAction instanceof MTextAction) {
        setIcon(null);
        setName(BASE_NAME);
      }
      return;
    }

    // listen to the action for changes to property values impacting the
    // appearance of this button
    if (fActionPropertyHandler == null)
      fActionPropertyHandler = new ActionPropertyHandler();
    action.addPropertyChangeListener(fActionPropertyHandler);

    // Show mnemonic only when displaying text
    if (getText() != null && getMnemonic() != 0) {
      // The mnemonic index is applied only when the button shows text and has a mnemonic.
      Integer theIndex = (Integer) action.getValue(MJAbstractAction.MNEMONIC_INDEX);
      if (theIndex != null) {
        setDisplayedMnemonicIndex(theIndex.intValue());
      }
    }

    // override default name if specified in action
    String compName = (String)action.getValue(MJAbstractAction.COMPONENT_NAME);
    if ( compName != null ) {
      // E.g. the component name "Save" gives the button the name "SaveButton".
      setName(compName + BASE_NAME);
    }

    // use separate button-only icons from the action, if set
    if ( action instanceof MJAbstractAction ) {
      Icon icon = ((MJAbstractAction)action).getButtonOnlyIcon();
      if ( icon != null ) {
        setIcon(icon);
      }
    } else if ( action instanceof MTextAction ) {
      Icon icon = ((MTextAction)action).getButtonOnlyIcon();
      if ( icon != null ) {
        setIcon(icon);
      }
    }

    // Inside an MJToolBar the button shows only its icon.
    if (getParent() instanceof MJToolBar) {
      hideText();
    }

  }



  /**
   * Shared stand-in toolbar parent, created lazily.
   */
  static JToolBar sDummyToolBarParent;

  protected void configurePropertiesFromAction(Action action) {
    super.configurePropertiesFromAction(action);

    Integer theMnemonicKey =
      action == null ? null : (Integer)action.getValue(Action.MNEMONIC_KEY);
    // A null action, or one without a mnemonic key, clears the mnemonic to 0.
    setMnemonic( theMnemonicKey == null ? 0 : theMnemonicKey.intValue() );
  }



  /** The text that hideText removed, for unHideText. */
  private String fHiddenText;

  /** Shows again the text that hideText removed. */
  public void unHideText() {
    if (fHiddenText != null) setText(fHiddenText);
  }

	/**
   * Removes the button text while keeping the previous accessible name.
	 *
	 */
	public void hideText() {
    // The accessible name is read before the text is cleared, and restored only if clearing it
    // left no name.
    AccessibleContext context = getAccessibleContext();
    String accessibleName = context.getAccessibleName();
    
    if (getText() != null) fHiddenText = getText();
	  setText(null);
    if (context.getAccessibleName() == null) 
      context.setAccessibleName(accessibleName);
    
  }

	/**
	 * Disables an enabled button while a popup-trigger mouse event is
	 * processed on the Macintosh.
	 * 
	 * @param event
	 */
	protected void processMouseEvent(MouseEvent event) {

    // Only an enabled button is disabled on a Mac popup trigger, and it is re-enabled after. A
    // button that was already disabled stays disabled.
    boolean mustDisable = 
      ((isEnabled()) && (PlatformInfo.isMacintosh()) && (event.isPopupTrigger()));

		if (mustDisable) 
			setEnabled(false);
    
    super.processMouseEvent(event);
		
		if (mustDisable) 
			setEnabled(true);			
	}
  
  /**
   * Temporarily changes the parent to a <code>MJToolBar</code> to fool
   * either the <code>getBorder</code> or the <code>getBorderInsets</code>
   * method in <code>BasicButtonUI</code> and trigger the flat appearance.
   * 
   * @return Temporary parent when using a fly-over appearance, otherwise
   * just returns the parent container.
   */
  public Container getParent() {
    
    Container parent = super.getParent();

    // This substitution happens only during paint. Other callers always see the real parent.
    if (fFlyOverAppearance && fInPaint && PlatformInfo.useWindowsXPAppearance()) {
      if (parent instanceof JToolBar != true) {
        if (hasFocus() != true) {
          if (getModel().isPressed() || getModel().isRollover()) {
            if (sDummyToolBarParent == null) {
              // Created once and shared by all buttons. It is never added to any container.
              sDummyToolBarParent = new MJToolBar();
            }
            parent = sDummyToolBarParent;
          }
        }
      }
    }
    
    return parent;
  }
  
  /**
   * Reports the content area as not filled while painting an idle fly-over
   * button outside a toolbar with the Windows XP appearance.
   * 
   * @return false if painting a fly-over button outside a toolbar that is
   * neither focused, pressed nor rolled over, otherwise the superclass value.
   * 
   */
  public boolean isContentAreaFilled() {
    
    if (fFlyOverAppearance && fInPaint && PlatformInfo.useWindowsXPAppearance()) {
      if (getParent() instanceof JToolBar != true) {
        if (hasFocus() != true) {
          if (getModel().isPressed() != true && getModel().isRollover() != true) {
            return false;
          }
        }
      }
    }
    
    return super.isContentAreaFilled();
  }
  
  /**
   * Never paints the border of a fly-over button when the Windows XP
   * appearance is in use.
   * 
   * @param painted parameter meaning as specified in AbstractButton.
   */
  public void setBorderPainted(boolean painted) {
    
    if (fFlyOverAppearance && PlatformInfo.useWindowsXPAppearance()) {
      // Forced off regardless of the argument, so the FlyOverListener calls that set true have no
      // effect here; the rollover look comes from the getParent substitution instead.
      painted = false;
    }
    
    super.setBorderPainted(painted);
  }

  public void paint (Graphics g) {
    // fInPaint restricts the getParent and isContentAreaFilled overrides to painting.
    fInPaint = true;
    super.paint(g);
    fInPaint = false;
  }

  // specific action property translations
  class ActionPropertyHandler implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent e) {
      // Icon updates apply whatever the parent. Name and mnemonic changes are handled only inside
      // an MJToolBar.
      if ( e.getPropertyName().equals("buttonIcon") ) {
        setIcon( (Icon)e.getNewValue() );
      } else if ( getParent() instanceof MJToolBar ) {
        // Keeps a toolbar button icon-only and without a mnemonic when its action changes its name
        // or mnemonic.
        if ( e.getPropertyName().equals(Action.NAME) )
          hideText();
        else if ( e.getPropertyName().equals(Action.MNEMONIC_KEY) )
          setMnemonic('\0');
      }
    }
  }

  /**
   * Hook to listen to mouse events to alter flat look of <code>JButton</code> component.
   */
  private class FlyOverListener extends MouseAdapter implements FocusListener {
    
    // Keep track of whether or not we're over the button because we need that 
		// knowledge when the button gets focus.
		boolean fIsOverButton;

		/**
		 * Called when the mouse enters this button
     * 
     * @param event
		 */
    public void mouseEntered(MouseEvent event) {
      // Tracked even with fly-over off, because focusLost and mouseReleased check it.
      fIsOverButton = true;
      // Ignored while the left button is held, so dragging a press across buttons does not light
      // them up.
      if (fFlyOverAppearance && isEnabled() && !SwingUtilities.isLeftMouseButton(event)) {
        setBorderPainted(true);
        invalidate();
      }
    }

		/**
		 * Called when the mouse exits this button
     * 
     * @param event
		 */
    public void mouseExited(MouseEvent event) {

      fIsOverButton = false;
      
      // The border stays while the button has focus or the left button is held.
      if (fFlyOverAppearance && isBorderPainted() && !hasFocus() &&
          !SwingUtilities.isLeftMouseButton(event)) {
        setBorderPainted(false);
        invalidate();
      }
    }

		/**
		 * Called when a mouse button is released on this button
     *
     * @param event
		 */
    public void mouseReleased(MouseEvent event) {
      // Drops the border left by a press that ended with the pointer outside the button.
      if (fFlyOverAppearance && !fIsOverButton && !hasFocus() &&
          isBorderPainted()) {
        setBorderPainted(false);
        invalidate();
      }
    }

		/**
		 * Called when this component gains focus.
     * 
     * @param event
		 */
    public void focusGained(FocusEvent event) {
      // Focus shows the border even when the pointer is elsewhere. focusLost hides it only if the
      // pointer is not over the button.
      if (fFlyOverAppearance && !isBorderPainted()) {
        setBorderPainted(true);
        invalidate();
      }
    }

		/**
		 * Called when this component loses focus.
     * 
     * @param event
		 */
    public void focusLost(FocusEvent event) {
      if (fFlyOverAppearance && isBorderPainted() && !fIsOverButton) {
        setBorderPainted(false);
        invalidate();
      }
    }
	}
  
  /**
   * Resets the receiving button's armed and rollover states, and the border
   * of a fly-over button, whenever the button's hierarchy changes.
   */
  static HierarchyListener sLocalHierarchyListener = new HierarchyListener() {
    public void hierarchyChanged(HierarchyEvent e) {
      // The cast relies on this listener being added only to MJButtons, as doCustomSetup does.
      MJButton source = (MJButton) e.getComponent();
      ButtonModel model = source.getModel();
      // Clears armed and rollover so that a button moved or removed under the pointer or mid-press
      // does not keep a stale highlight.
      model.setArmed(false);
      model.setRollover(false);
      if (source.hasFlyOverAppearance()) {
        source.setBorderPainted(false);
      }
    }
  };

  /** Painted over the whole button before its own painting, when set. */
  private Painter<javax.swing.AbstractButton> fBackgroundPainter;

  public void setBackgroundPainter(Painter<javax.swing.AbstractButton> painter) {
    fBackgroundPainter = painter;
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (fBackgroundPainter != null) {
      java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
      fBackgroundPainter.paint(this, g2, 0, 0, getWidth(), getHeight());
      g2.dispose();
    }
    super.paintComponent(g);
  }
}
