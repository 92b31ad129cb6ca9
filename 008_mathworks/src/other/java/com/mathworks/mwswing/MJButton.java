package com.mathworks.mwswing;

import com.mathworks.mwswing.text.MTextAction;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * An implementation of a "push" button.
 * 
 * @see javax.swing.JButton
 */
public class MJButton extends JButton implements ExtendedButton {
   /**
    * Mirrors action changes this class handles itself. While text must stay hidden, a renamed
    * action would show text again, so the text is hidden once more and any new mnemonic is
    * cleared.
    */
   private class ActionPropertyHandler implements PropertyChangeListener {
      public void propertyChange(PropertyChangeEvent event) {
         if (event.getPropertyName().equals("buttonIcon")) {
            setIcon((Icon) event.getNewValue());
         } else if ((getParent() instanceof MJToolBar && !((MJToolBar) getParent())
               .getAllowButtonText()) || fTextHidden) {
            if (event.getPropertyName().equals("Name")) {
               hideText();
            } else if (event.getPropertyName().equals("MnemonicKey")) {
               setMnemonic((char) 0);
            }
         }
      }
   }

   protected boolean fFlyOverAppearance = false;
   protected boolean fTextHidden = false;
   protected boolean fAcceptFocus = true;
   protected boolean fAutoMnemonicEnabled = true;
   protected String fOriginalString = "";
   private boolean fInPaint;

   private PropertyChangeListener fActionPropertyHandler;

   private Painter<AbstractButton> fBackgroundPainter = null;

   protected static final String BASE_NAME = "Button"; //$NON-NLS-1$

   /**
    * Every button shares one stateless instance. The cast inside holds because only MJButton
    * registers it.
    */
   private static HierarchyListener sLocalHierarchyListener = new LocalHierarchyListener();
   /**
    * Created on first need in getParent and shared by all buttons. It is never added to any
    * container.
    */
   static JToolBar sDummyToolBarParent;

   /**
    * A move in the hierarchy may bring no mouse-exit. Clearing armed and rollover keeps the button
    * from staying pressed or highlighted, and a fly-over button drops its border.
    */
   private static class LocalHierarchyListener implements HierarchyListener {
      public void hierarchyChanged(HierarchyEvent e) {
         MJButton component = (MJButton) e.getComponent();
         ButtonModel model = component.getModel();
         model.setArmed(false);
         model.setRollover(false);
         if (component.hasFlyOverAppearance()) {
            component.setBorderPainted(false);
         }
      }
   }

   /**
    * Constructs a MJButton with no text and no icon.
    * 
    * @see javax.swing.JButton#JButton()
    */
   public MJButton() {
      super();
      setText(""); //$NON-NLS-1$
      doCustomSetup();
      addSafetyListener();
   }

   /**
    * Constructs a MJButton from the given Action.
    * 
    * @see javax.swing.JButton#JButton(Action)
    */
   public MJButton(final Action action) {
      super();
      this.setAction(action);
      doCustomSetup();
      addSafetyListener();
   }

   /**
    * Constructs a MJButton with the given icon,but no text.
    * 
    * @see javax.swing.JButton#JButton(Icon)
    */
   public MJButton(final Icon icon) {
      super(icon);
      setText(""); //$NON-NLS-1$

      doCustomSetup();
      addSafetyListener();
   }

   /**
    * Constructs a MJButton with the given text and no icon.
    * 
    * @see javax.swing.JButton#JButton(String)
    */
   public MJButton(final String text) {
      super();
      setText(text);
      doCustomSetup();
      addSafetyListener();
   }

   /**
    * Constructs a MJButton with the given text and icon.
    * 
    * @see javax.swing.JButton#JButton(String, Icon)
    */
   public MJButton(final String text, final Icon icon) {
      super(icon);
      setText(text);
      doCustomSetup();
      addSafetyListener();
   }

   /**
    * Sets up default customized behavior for this MJButton.
    */
   protected void doCustomSetup() {
      // The border is painted only when not in fly over mode
      setBorderPainted(!fFlyOverAppearance);

      // One instance serves both mouse and focus events, so focusLost can see whether the pointer
      // is still over the button.
      final FlyOverListener flyOverListener = new FlyOverListener();
      this.addMouseListener(flyOverListener);
      this.addFocusListener(flyOverListener);
      
      this.addHierarchyListener(sLocalHierarchyListener);
   }

   /**
    * Returns the foreground color for this component.
    * 
    * @return the foreground color for this component
    * @see Component#getForeground
    */
   @Override
   public Color getForeground() {
      // A disabled button under the Windows modern appearance reports the normal button foreground
      // from the look and feel.
      if (PlatformInfo.isWindowsModernAppearance() && !this.isEnabled()) {
         return UIManager.getColor("Button.foreground");
      } else {
         return super.getForeground();
      }
   }

   private void addSafetyListener() {
      if (MJUtilities.threadingChecksEnabled()) {
         addPropertyChangeListener(new PropertySafetyListener(this));
      }
   }

   /**
    * Sets the button text. This method also automatically sets <CODE>Mnemonics</CODE>.
    * <P>
    * Automatic mnemonic generation can be toggled using
    * <code>setAutoMnemonicEnabled(boolean)</code>.
    * @param s the new button text
    * @see #isTextHidden()
    * @see #setAutoMnemonicEnabled(boolean)
    */
   @Override
   public void setText(String s) {
      // A null text while hidden comes from hideText. The saved string is kept so unHideText can
      // restore it.
      if (s != null || fTextHidden == false) {
         fOriginalString = s;
      }

      if (!fAutoMnemonicEnabled) {
         super.setText(s);
         return;
      }

      if (s == null) {
         super.setText(null);
         setMnemonic((char) 0);
      } else {
         // The shown text has the ampersand removed, while the mnemonic is taken from the
         // unmodified string.
         super.setText(MJUtilities.exciseAmpersand(s));
         MJUtilities.setMnemonicFromText(this, s);
      }
   }

   /**
    * When enabled, the mnemonic is automatically set based on {@link #setText(String)} and
    * any preset mnemonic is ignored. The default is {@code true}.
    * @param autoMnemonic When {@code true}, the mnemonic is automatically set from the
    *           button text.
    * @see #setText(String)
    * @see #isAutoMnemonicEnabled()
    */
   public void setAutoMnemonicEnabled(boolean autoMnemonic) {
      fAutoMnemonicEnabled = autoMnemonic;
      // Reapplies the saved text so the new setting takes effect at once. With auto mnemonics off,
      // the saved string is shown exactly as given.
      setText(fOriginalString);
   }

   /**
    * Returns {@code true} if automatic mnemonic generation is enabled; {@code false}
    * otherwise. See {@link #setAutoMnemonicEnabled(boolean)} for more details.
    * @return whether the mnemonic is automatically set based on text
    * @see #setText(String)
    * @see #setAutoMnemonicEnabled(boolean)
    */
   public boolean isAutoMnemonicEnabled() {
      return fAutoMnemonicEnabled;
   }

   /**
    * Sets whether the button should be in "Fly Over" mode or
    * a normal button. Fly over buttons display plain until
    * the mouse flies over them. This allows
    * buttons to be placed directly on panels without a
    * graphic border.
    *
    * @param aFlag - true if the button is a fly over button
    */
   public void setFlyOverAppearance(final boolean aFlag) {
      fFlyOverAppearance = aFlag;
      setBorderPainted(!fFlyOverAppearance);
   }

   /**
    * Used to determine whether this button can accept focus
    * via the keyboard.  If true (default) then the MJButton
    * can accept focus.
    *
    * @param aFlag - set to false to stop the button from getting
    *               focus via the keyboard.
    */
   public void setFocusTraversable(final boolean aFlag) {
      fAcceptFocus = aFlag;
      setRequestFocusEnabled(fAcceptFocus);
   }

   /**
    * Is this button in "Fly over" mode?
    * If so, the border will only be displayed
    * when the mouse is over the button or it has focus.
    *
    * @return true if the button is set into Fly over mode.
    * @see #setFlyOverAppearance(boolean)
    */
   public boolean hasFlyOverAppearance() {
      return fFlyOverAppearance;
   }

   /**
    * Returns {@code true}
    * if this {@code MJButton}
    * is focus traversable
    *
    * @return {@code true}
    * if this {@code MJButton}
    * is focus traversable
    */
   @Override
   public boolean isFocusTraversable() {
      return fAcceptFocus;
   }

   /**
    * Returns the focus traversability of the underlying button.
    * 
    * @return <code>true</code> if {@link JButton#isFocusTraversable()} is
    *         {@code true}; {@code false} otherwise.
    */
   protected boolean super_isFocusTraversable() {
      // Lets subclasses reach JButton's own answer, which isFocusTraversable overrides.
      return super.isFocusTraversable();
   }

   /**
    * Sets the <code>Action</code> for the <code>ActionEvent</code> source. The button's
    * properties are mirrored from the action. An
    * <code>ActionPropertyChangeListener</code> is added to the action's listener list.
    * Thereafter, changes in the action are mirrored to the button. The
    * <code>ActionPropertyChangeListener</code> calls the
    * <code>configurePropertiesFromAction</code> method which sets the button's properties
    * from those of the action. To disconnect the button from the action, use
    * <code>setAction(null)</code>.
    * <p>
    * 
    * @param action the action for this button to perform
    */
   @Override
   public void setAction(Action action) {
      final Action oldAction = this.getAction();
      if (oldAction != null) {
         // Must detach before super.setAction switches actions. The handler is non-null here
         // because it is created whenever a non-null action is set.
         WeakPropertyChangeCoupler.detach(oldAction, fActionPropertyHandler);
      }

      super.setAction(action);

      // remove MJAbstractAction name since its now null.
      if (action == null) {
         // Icon and name taken from these action types are reset once the button is disconnected.
         if (oldAction instanceof MJAbstractAction || oldAction instanceof MTextAction) {
            this.setIcon(null);
            this.setName(BASE_NAME);
         }
         return;
      } else {
         if (fActionPropertyHandler == null) {
            fActionPropertyHandler = new ActionPropertyHandler();
         }
         WeakPropertyChangeCoupler.attach(action, fActionPropertyHandler);
      }

      // mnemonic index
      if (getText() != null && getMnemonic() != 0) {
         // Applied only when there is text and a mnemonic. setDisplayedMnemonicIndex throws for an
         // index past the text, e.g. 5 on "Save".
         Integer mnemonicIndex = (Integer) action.getValue("MnemonicIndex");
         if (mnemonicIndex != null) {
            this.setDisplayedMnemonicIndex(mnemonicIndex.intValue());
         }
      }

      // name
      final String componentName = (String) action.getValue("ComponentName");
      if (componentName != null) {
         // The component name "Save" gives the button name "SaveButton".
         setName(componentName + BASE_NAME);
      }

      // icon
      if (action instanceof MJAbstractAction) {
         // Both branches assume the action also implements ExtendedAction. A null button-only icon
         // keeps the icon super.setAction applied.
         Icon icon = ((ExtendedAction) action).getButtonOnlyIcon();
         if (icon != null) {
            this.setIcon(icon);
         }
      } else if (action instanceof MTextAction) {
         Icon icon = ((ExtendedAction) action).getButtonOnlyIcon();
         if (icon != null) {
            this.setIcon(icon);
         }
      }

      // hide text in toolbar if appropriate
      if (this.getParent() instanceof MJToolBar && !((MJToolBar) this.getParent()).getAllowButtonText()) {
         // Text is hidden here only if the button already sits in an MJToolBar when the action is
         // set.
         this.hideText();
      }
   }

   /**
    * Sets the properties on this button to match those in the Action. Refer to
    * <code>setAction</code> for a list of the properties this method sets.
    */
   @Override
   protected void configurePropertiesFromAction(Action a) {
      super.configurePropertiesFromAction(a);

      // A null action or a missing key resets the mnemonic to 0, so a previous action's mnemonic
      // does not remain.
      Integer mnemonic = a == null ? null : (Integer) a.getValue("MnemonicKey");
      this.setMnemonic(mnemonic == null ? 0 : mnemonic.intValue());
   }

   /**
    * Returns the tool tip text, taken from the action's tool tip provider if it has one.
    * 
    * @return the tool tip text
    */
   @Override
   public String getToolTipText() {
      final Action action = getAction();
      if (action != null) {
         // A provider stored under "toolTipProvider" takes precedence over the button's own
         // tooltip. The value must be a ToolTipProvider or the cast fails.
         final ToolTipProvider toolTipProvider = (ToolTipProvider) action
               .getValue("toolTipProvider");
         if (toolTipProvider != null) {
            return toolTipProvider.getToolTipText();
         }
      }
      return super.getToolTipText();
   }

   /**
    * Returns the tool tip text for the given mouse event, taken from the action's tool tip
    * provider if it has one.
    * @param event the current mouse event for the tooltip
    * @return the tooltip text to be shown
    */
   @Override
   public String getToolTipText(MouseEvent event) {
      final Action action = getAction();
      if (action != null) {
         final ToolTipProvider toolTipProvider = (ToolTipProvider) action
               .getValue("toolTipProvider");
         if (toolTipProvider != null) {
            return toolTipProvider.getToolTipText(event);
         }
      }
      return super.getToolTipText(event);
   }

   /**
    * Shows the fly-over border while the pointer is over the button or it has focus, and hides it
    * once neither holds.
    */
   private class FlyOverListener extends MouseAdapter implements FocusListener {
      private boolean fIsOverButton;

      @Override
      public void mouseEntered(MouseEvent e) {
         fIsOverButton = true;
         // No border appears when the pointer enters with the left button held, as in a drag
         // started elsewhere.
         if (fFlyOverAppearance && isEnabled() && !SwingUtilities.isLeftMouseButton(e)) {
            setBorderPainted(true);
            invalidate();
         }
      }

      @Override
      public void mouseExited(MouseEvent e) {
         fIsOverButton = false;
         // With the left button held the border stays, so a press that drags off keeps it until
         // mouseReleased clears it.
         if (fFlyOverAppearance && isBorderPainted() && !hasFocus() && !SwingUtilities.isLeftMouseButton(e)) {
            setBorderPainted(false);
            invalidate();
         }
      }
      
      @Override
      public void mouseReleased(MouseEvent e) {
         // When the mouse is released while not over this fly over button,
         // turn off the border paint.
         if (fFlyOverAppearance && !fIsOverButton && !hasFocus() && isBorderPainted()) {
            setBorderPainted(false);
            invalidate();
         }
      }

      public void focusGained(FocusEvent e) {
         if (fFlyOverAppearance && !isBorderPainted()) {
            setBorderPainted(true);
            invalidate();
         }
      }

      public void focusLost(FocusEvent e) {
         // The border stays while the pointer is still over the button.
         if (fFlyOverAppearance && isBorderPainted() && !fIsOverButton) {
            setBorderPainted(false);
            invalidate();
         }
      }
   }

   /**
    * Returns true if the button's text is hidden.
    *
    * @return true if the button text is hidden.
    */
   public boolean isTextHidden() {
      return fTextHidden;
   }

   /**
    * Returns the button's text as a string.  This method should only be
    * used when the button is hidden - for all other cases you should call
    * {@link #getText()}.
    *
    * @return the hidden button text.
    */
   public String getHiddenText() {
      return fOriginalString;
   }

   /**
    * Hides the button's text, keeping its accessible name.
    */
   public void hideText() {
      // The flag is set before the text is cleared, so setText keeps fOriginalString.
      fTextHidden = true;
      final AccessibleContext context = this.getAccessibleContext();
      // The accessible name is read before clearing and restored only if clearing left none, so
      // assistive tools still get a name.
      final String name = context.getAccessibleName();
      setText(null);
      if (context.getAccessibleName() == null) {
         context.setAccessibleName(name);
      }
      this.revalidate();
      this.repaint();
   }

   /**
    * Shows the buttons text.
    */
   public void unHideText() {
      if (fTextHidden) {
         fTextHidden = false;
         setText(fOriginalString);
         this.revalidate();
         this.repaint();
      }
   }
   
   @Override
   protected void processMouseEvent(MouseEvent event) {
      // A popup trigger is processed while the button is briefly disabled, so it does not press or
      // fire the button. Checking isEnabled first keeps an already disabled button from being
      // enabled afterward.
      boolean handleMouseMac = isEnabled() && PlatformInfo.isMacintosh() && event.isPopupTrigger();
      if (handleMouseMac) {
         setEnabled(false);
      }
      super.processMouseEvent(event);
      if (handleMouseMac) {
         setEnabled(true);
      }
   }

   /**
    * While a pressed or rolled over fly over button is painted with Windows XP appearance,
    * reports a dummy toolbar as its parent.
    */
   @Override
   public Container getParent() {
      Container container = super.getParent();
      // Substitutes the shared toolbar only inside paint, for a pressed or rolled-over fly-over
      // button without focus. In every other case the real parent is returned.
      if (fFlyOverAppearance && fInPaint && PlatformInfo.useWindowsXPAppearance() && !(container instanceof JToolBar)
            && !this.hasFocus() && (getModel().isPressed() || getModel().isRollover())) {
         if (sDummyToolBarParent == null) {
            sDummyToolBarParent = new MJToolBar();
         }
         container = sDummyToolBarParent;
      }

      return container;
   }

   @Override
   public boolean isContentAreaFilled() {
      // During paint under Windows XP appearance, an idle fly-over button outside a toolbar has no
      // filled background.
      if (fFlyOverAppearance && fInPaint && PlatformInfo.useWindowsXPAppearance() && !(this.getParent() instanceof JToolBar)
            && !this.hasFocus() && !(getModel().isPressed() || getModel().isRollover())) {
         return false;
      }
      return super.isContentAreaFilled();
   }

   @Override
   public void setBorderPainted(boolean b) {
      // Under Windows XP appearance a fly-over button never paints its border.
      // setFlyOverAppearance sets the flag first so this check sees the new mode.
      boolean allow = !fFlyOverAppearance || !PlatformInfo.useWindowsXPAppearance();
      super.setBorderPainted(allow &&
                                 b);
   }
   
   @Override
   public void paint(Graphics g) {
      // getParent and isContentAreaFilled read fInPaint, so their substitutions apply only during
      // this call.
      fInPaint = true;
      super.paint(g);
      fInPaint = false;
   }

   public void setBackgroundPainter(Painter<AbstractButton> painter) {
      fBackgroundPainter = painter;
   }
   
   @Override
   protected void paintComponent(Graphics g) {
      if (fBackgroundPainter != null) {
         // The painter draws on a copy covering the full bounds. The copy is disposed afterward so
         // its state does not reach the regular painting done on top.
         final Graphics2D g2 = (Graphics2D) g.create();
         fBackgroundPainter.paint(this, g2, 0, 0, getWidth(), getHeight());
         g2.dispose();
      }

      super.paintComponent(g);
   }
}
