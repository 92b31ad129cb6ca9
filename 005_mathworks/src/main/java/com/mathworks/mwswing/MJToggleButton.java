package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.AccessibleContext;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A toggle button whose mnemonic can be given by an ampersand in its text.
 * <p>
 * To set the mnemonic directly with <code>setMnemonic</code>, call
 * <code>setAutoMnemonicEnabled(false)</code> to turn off the use of ampersands as mnemonics.
 * <p>
 * This class allows fly over appearance of the button.
 */
public class MJToggleButton extends JToggleButton {
  protected boolean fFlyOverAppearance = false;
  protected boolean fAcceptFocus = true; 
  protected boolean fAutoMnemonicEnabled = true;
  /**
   * The text as given, ampersand included, so setAutoMnemonicEnabled can run setText again on it.
   */
  private String fOriginalString;
  // true while painting
  private boolean fInPaint;
  private PropertyChangeListener fActionPropertyHandler;
  private ItemListener fSelectionSafetyListener;
  protected static final String BASE_NAME = "Button";

  public MJToggleButton() {  
    super();
    doCustomSetup();
    addSafetyListeners();
  }

  /**
   * If Action is also an instance of MJAbstractAction, this sets the button icon and the
   * "selected" state for this toggle button based on the action.
   */
  public MJToggleButton(Action a) {
    super();
    setAction(a);
    doCustomSetup();
    addSafetyListeners();
  }

  public MJToggleButton(Icon icon) {
    super(icon);
    doCustomSetup();
    addSafetyListeners();
  }

  public MJToggleButton(Icon icon, boolean b) {
    super(icon, b);
    doCustomSetup();
    addSafetyListeners();
  }

  public MJToggleButton(String text) {
    super();
    // Text is set after super() so the overridden setText sees fAutoMnemonicEnabled as true. Field
    // initializers have not run during the superclass constructor.
    setText(text);
    doCustomSetup();
    addSafetyListeners();
  }

  public MJToggleButton(String text, boolean b) {
    super(text, b);
    // The superclass constructor's own setText ran while fAutoMnemonicEnabled was still false.
    // Setting the text again strips the ampersand and applies the mnemonic.
    setText(text);
    doCustomSetup();
    addSafetyListeners();
  }

  public MJToggleButton(String text, Icon icon) {
    super(icon);
    setText(text);
    doCustomSetup();
    addSafetyListeners();
  }

  public MJToggleButton(String text, Icon icon, boolean b) {
    super(icon, b);
    setText(text);
    doCustomSetup();
    addSafetyListeners();
  }
	
  protected void doCustomSetup() {
    // fFlyOverAppearance is always false at construction, so the border starts painted.
    setBorderPainted(!fFlyOverAppearance);
    FlyOverListener listener = new FlyOverListener();
    addMouseListener(listener);
    addChangeListener(listener);
  }
  
  /**
   * Add safety listeners.
   */
  private void addSafetyListeners() {
    if (MJUtilities.threadingChecksEnabled()) {
      fSelectionSafetyListener = new ItemSafetyListener(this);
      // setModel moves this listener when the model is replaced.
      getModel().addItemListener(fSelectionSafetyListener);
      addPropertyChangeListener(new PropertySafetyListener(this));
    }
  }

  /**
   * When auto mnemonics are enabled, the ampersand is removed from the displayed text and
   * the mnemonic is taken from the text. To turn this off, call
   * <code>setAutoMnemonicEnabled(false)</code>.
   */
  public void setText(String text) {
    // Stored before any other check, so switching auto mnemonics reapplies the raw text.
    fOriginalString = text;
    
    if (!fAutoMnemonicEnabled) {
      super.setText(text);
      return;
    }

    if (text == null) {
      super.setText(null);
      // A null text also clears the mnemonic.
      setMnemonic((char) 0);
      return;
    }
      
    // first, strip the mnemonic indicator char
    super.setText(MJUtilities.exciseAmpersand(text));
      
    MJUtilities.setMnemonicFromText(this, text);
  }

  /**
   * Should mnemonic index be specified by text given?
   */
  public void setAutoMnemonicEnabled(boolean enable) {
    fAutoMnemonicEnabled = enable;
    // Example: with the text "&Open", turning this off shows "&Open" literally. The mnemonic set
    // earlier is not cleared.
    setText(fOriginalString);
  }
  
  public boolean isAutoMnemonicEnabled() {
    return fAutoMnemonicEnabled;
  }

  /**
   * Set whether the button appears flat until moused over, with a "button" appearance.
   */
  public void setFlyOverAppearance(boolean isFlyOverAppearance) {
    fFlyOverAppearance = isFlyOverAppearance;
    // A selected fly-over button keeps its border.
    setBorderPainted(isSelected() || !isFlyOverAppearance);
  }

  public void setFocusTraversable(boolean focusTraversable) {
    fAcceptFocus = focusTraversable;
    setRequestFocusEnabled(fAcceptFocus);
  }
  
  public boolean hasFlyOverAppearance() {
    return fFlyOverAppearance;
  }

  public boolean isFocusTraversable() {
    return fAcceptFocus;
  }
  
  /*
   * if the Action is an instance of MJAbstractAction, the Action is also an ItemListener, which
   * is added to the list of ItemListeners for this toggle button.
   */
  public void setAction(Action a) {
    Action oldAction = getAction();
    if (oldAction != null) {
      // The old action's listeners are removed before super.setAction so it no longer drives this
      // button.
      oldAction.removePropertyChangeListener(fActionPropertyHandler);
    }
    // if an MJAbstractAction is the ItemListener, remove it
    if (oldAction instanceof MJAbstractAction) {
      // An MJAbstractAction was added as an item listener by an earlier setAction. Removing it
      // avoids a duplicate registration.
      this.removeItemListener((ItemListener) oldAction);
    }
  	
    super.setAction(a);
     
    if (a == null) {
      // if we had an MJAbstractAction, revert the name
      if (oldAction instanceof MJAbstractAction)
        setName(BASE_NAME);
      return;
    }
    else {
      // One handler is created lazily and reused for every later action.
      if (fActionPropertyHandler == null) {
        fActionPropertyHandler = new ActionPropertyHandler();
      }
      a.addPropertyChangeListener(fActionPropertyHandler);
    }
  	
    // apply mnemonics to button
    Integer indexObj = (Integer) a.getValue("MnemonicIndex");
    if (indexObj != null)
      setDisplayedMnemonicIndex(indexObj.intValue());
  	
    String componentName = (String)a.getValue("ComponentName");
    // Example: a component name of "Save" gives the name "SaveButton".
    if (componentName != null)
      setName(componentName + BASE_NAME);
  		
    if (a instanceof MJAbstractAction) {
      MJAbstractAction action = (MJAbstractAction)a;
      Icon icon = action.getButtonOnlyIcon();
      if (icon != null)
        setIcon(icon);
      // Selection is set before the action becomes an item listener, so this initial sync is not
      // reported back to it.
      setSelected(((MJAbstractAction)a).isSelected());
      ItemListener itemListener = (ItemListener)a;
      addItemListener(itemListener);
    }
    
    // on a toolbar, show no text
    Container parent = getParent();
    // The real parent is used here because fInPaint is false. During construction it is null, so
    // the text stays.
    if (parent instanceof MJToolBar)
      hideText();
  }
  
  /*
   * Make the button act like a toolbar button by removing its text.
   */
  public void hideText() {
    // The accessible name may come only from the text. It is read first so it can be set back once
    // the text is gone.
    AccessibleContext aContext = getAccessibleContext();
    String oldAccessibleName = aContext.getAccessibleName();
    setText(null);
    if (aContext.getAccessibleName() == null) {
      // keep the accessible name the button had before its text was removed
      aContext.setAccessibleName(oldAccessibleName);
    }
  }
  
  /**
   * Move the selection safety listener to the new model.
   */
  public void setModel(ButtonModel newModel) {
    if (fSelectionSafetyListener != null) {
      // The listener leaves the old model before super.setModel replaces it.
      getModel().removeItemListener(fSelectionSafetyListener);
      newModel.addItemListener(fSelectionSafetyListener);
    }     
    super.setModel(newModel);
  }

  /**
   * Properly handle popup trigger on the Macintosh
   */
  protected void processMouseEvent(MouseEvent e) {
    // on the Macintosh, disable the button while a popup trigger is processed
    boolean temporarilyDisable = isEnabled()
      && PlatformInfo.isMacintosh()
      && e.isPopupTrigger();
    if (temporarilyDisable) setEnabled(false);
    super.processMouseEvent(e);
    if (temporarilyDisable) setEnabled(true);
  }
  
  /*
   * While a fly-over button is painted with the Windows XP appearance and is not on a
   * JToolBar, report a shared dummy toolbar as its parent so it is painted like a
   * toolbar button.
   */
  public Container getParent() {
    Container realParent = super.getParent();
    // The dummy toolbar is reported only during paint. It is created once and shared with
    // MJButton.
    if (fFlyOverAppearance && fInPaint && PlatformInfo.useWindowsXPAppearance() && !(realParent instanceof JToolBar)) {
      if (MJButton.sDummyToolBarParent == null) {
        MJButton.sDummyToolBarParent = new MJToolBar();
      }
      return MJButton.sDummyToolBarParent;
    } else {
      return realParent;
    }
  }

  public void paint(Graphics g) {
    fInPaint = true;
    super.paint(g);
    fInPaint = false;
  }
		

  //
  // CLASS ActionPropertyHandler
  //
  class ActionPropertyHandler implements PropertyChangeListener  {
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
       // "buttonIcon" must carry an Icon and "checked" a non-null Boolean.
       if (propertyChangeEvent.getPropertyName().equals("buttonIcon")) {
        Icon icon = (Icon) propertyChangeEvent.getNewValue();
        setIcon(icon);
      } else if (propertyChangeEvent.getPropertyName().equals("checked")) {
        Boolean select = (Boolean) (propertyChangeEvent.getNewValue());
        setSelected(select.booleanValue());
      } else {
        Container parent = getParent();
        // On an MJToolBar, a changed action name or mnemonic key is removed again, so the button
        // keeps showing no text and no mnemonic.
        if (parent instanceof MJToolBar) {
          // Did the name change?
          if (propertyChangeEvent.getPropertyName().equals(Action.NAME))
            hideText();
          // Did the mnemonic key change?
          else if (propertyChangeEvent.getPropertyName().equals(Action.MNEMONIC_KEY))
            setMnemonic((char)0);
        }
      }
    }
  }
  //
  // END CLASS ActionPropertyHandler
  //

  //
  // CLASS FlyOverListener
  //
  private class FlyOverListener extends MouseAdapter implements ChangeListener {
    boolean fIsOverButton;

    public void mouseEntered(MouseEvent evt) {
      fIsOverButton = true;
        
      // While the left button is held, crossing into the button does not change the border.
      if (fFlyOverAppearance && !isBorderPainted() && isEnabled() && !SwingUtilities.isLeftMouseButton(evt)) {
        setBorderPainted(true);
        invalidate();
      }
    }

    public void mouseExited(MouseEvent evt) {
      fIsOverButton = false;
        
      if (fFlyOverAppearance && isBorderPainted() && !isSelected() && !SwingUtilities.isLeftMouseButton(evt)) {
        setBorderPainted(false);
        invalidate();
      }
    }

    public void mouseReleased(MouseEvent evt) {
      // After a press dragged off the button, the release removes the border unless the button is
      // selected.
      if (fFlyOverAppearance && !fIsOverButton && !isSelected() && isBorderPainted()) {
        setBorderPainted(false);
        invalidate();
      }
    }
      
    /**
     * Selecting always shows the border. Deselecting hides it only when the pointer is not over
     * the button.
     */
    public void stateChanged(ChangeEvent e) {
      if (fFlyOverAppearance) {
        if (isSelected()) {
          if (!isBorderPainted()) {
            setBorderPainted(true);
            invalidate();
          }
        }
        else if (!fIsOverButton && isBorderPainted()) {
          setBorderPainted(false);
          invalidate();
        }
      }
    }
  }
  //
  // END CLASS FlyOverListener
  //
}
