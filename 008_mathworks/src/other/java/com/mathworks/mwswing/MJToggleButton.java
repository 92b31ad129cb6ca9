package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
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
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extends the basic JToggleButton to include flyOver behavior, as set by the
 * <code>setFlyOverAppearance()</code> method, and to operate
 * correctly when associated with an
 * {@link MJAbstractAction MJAbstractAction}.
 */
public class MJToggleButton
    extends JToggleButton
    implements ExtendedButton
{

    /** Indicates whether the border is shown only while the mouse is over the button or it is selected */
    protected boolean fFlyOverAppearance = false;

    /** Indicates whether or not to draw text in the button */
    protected boolean fTextHidden = false;
    
    /** Indicates whether the button should be given focus or not */
    protected boolean fAcceptFocus = true;
    
    /** Indicates whether automatic mnemonics should be applied to this button */
    protected boolean fAutoMnemonicEnabled = true;
    
    /** The text originally associated with the button */
    protected String fOriginalString = "";
    
    /** Flag to indicate we're inside a paint() */
    private boolean fInPaint;

    /** Internal property change handler for attached actions */
    private PropertyChangeListener fActionPropertyHandler;

    private ItemListener fSelectionSafetyListener;
    
    protected static final String BASE_NAME = "Button";


    /**
     * Construct a toggle button with no text
     */
    public MJToggleButton()
    {
        setText("");
        doCustomSetup();
        addSafetyListeners();
    }

    /**
     * Construct a toggle button from an action
     * 
     * @param action the action to associate with this button
     */
    public MJToggleButton(Action action)
    {
        setAction(action);
        doCustomSetup();
        addSafetyListeners();
    }


    /**
     * Construct a toggle button with an icon, no text and not selected (the default)
     * 
     * @param icon the icon to display
     */
    public MJToggleButton(Icon icon)
    {
        super(icon);
        setText("");
        doCustomSetup();
        addSafetyListeners();
    }


    /**
     * Construct a toggle button with an icon, no text and a selected state
     * 
     * @param icon the icon to display
     * @param selected indicates whether the button is selected initially, or not
     */
    public MJToggleButton(Icon icon, boolean selected)
    {
        super(icon, selected);
        setText("");
        doCustomSetup();
        addSafetyListeners();
    }


    /**
     * Construct a toggle button with a text label
     * 
     * @param text the label string to display in the button (may be HTML)
     */
    public MJToggleButton(String text)
    {
        setText(text);
        doCustomSetup();
        addSafetyListeners();
    }


    /**
     * Construct a toggle button with a text label and a selected state
     * 
     * @param text the label string to display in the button (may be HTML)
     * @param selected indicates whether the button is selected initially, or not
     */
    public MJToggleButton(String text, boolean selected)
    {
        super(text, selected);
        // The superclass constructor calls the overridden setText() before this class's field
        // initializers run, and those initializers then reset fOriginalString. Calling setText()
        // again here stores the text and applies the ampersand mnemonic with the real field
        // values.
        setText(text);
        doCustomSetup();
        addSafetyListeners();
    }


    /**
     * Construct a toggle button with an icon and a text label
     * 
     * @param text the label string to display in the button (may be HTML)
     * @param icon the icon to display in the button
     */
    public MJToggleButton(String text, Icon icon)
    {
        super(icon);
        setText(text);
        doCustomSetup();
        addSafetyListeners();
    }


    /**
     * Construct a toggle button with an icon and a text label and a selected state
     * 
     * @param text the label string to display in the button (may be HTML)
     * @param icon the icon to display in the button
     * @param selected indicates whether the button is selected initially, or not
     */
    public MJToggleButton(String text, Icon icon, boolean selected)
    {
        super(icon, selected);
        setText(text);
        doCustomSetup();
        addSafetyListeners();
    }

    
    /**
     * Gets the color object used for drawing the text on this component.
     * Accounts for disabled state when in Windows modern appearance;
     * otherwise calls the Swing implementation.
     */
    @Override
    public Color getForeground() 
    {
        // When disabled under the Windows modern appearance, the button uses the shared
        // look-and-feel color rather than its own foreground.
        if (PlatformInfo.isWindowsModernAppearance() && !isEnabled()) {
            return UIManager.getColor("ToggleButton.foreground"); 
        } else {
            return super.getForeground();
        }
    }    
    
    /**
     * Do our custom set-it-up stuff that is common to all our constructors
     */
    protected void doCustomSetup()
    {
        // Field initializers leave fFlyOverAppearance false here, so the border starts painted.
        setBorderPainted(!fFlyOverAppearance);

        FlyOverListener adapter = new FlyOverListener();

        addMouseListener(adapter);
        addChangeListener(adapter);
    }
    
    private void addSafetyListeners()
    {
        // The safety listeners are installed only when threading checks are enabled.
        if (MJUtilities.threadingChecksEnabled()) {
            fSelectionSafetyListener = new ItemSafetyListener(this);
            getModel().addItemListener(fSelectionSafetyListener);
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    /**
     * Sets the text of the button. This method checks for a hidden mnemonic
     * which is specified if an ampersand is immediately before a character, 
     * like "&File". If the string has an ampersand the mnemonic is set to
     * the character that follows the "&" and the text of the button is set
     * to the text excluding the "&", unless setAutoMnemonicEnabled( false )
     * has been called.
     */
    @Override
    public void setText(String text)
    {
        // A null text received while the text is hidden leaves fOriginalString alone. hideText()
        // relies on this so unHideText() can restore the label.
        if (text != null || !fTextHidden) {
            fOriginalString = text;
        }

        // With auto mnemonics off, the text is stored as given, ampersands included.
        if (!fAutoMnemonicEnabled) {
            super.setText(text);
            return;
        } else if (text == null) {
            super.setText(null);
            this.setMnemonic('\0');
            return;
        }

        super.setText(MJUtilities.exciseAmpersand(text));
        MJUtilities.setMnemonicFromText(this, text);
    }

    /*
     * @see com.mathworks.mwswing.ExtendedButton#setAutoMnemonicEnabled(boolean)
     */
    public void setAutoMnemonicEnabled(boolean enabled)
    {
        fAutoMnemonicEnabled = enabled;
        // Re-applying the stored text (or null while the text is hidden) makes the new setting
        // take effect at once, adding or stripping the ampersand mnemonic.
        setText(fTextHidden ? null : fOriginalString);
    }

    /*
     * @see com.mathworks.mwswing.ExtendedButton#isAutoMnemonicEnabled()
     */
    public boolean isAutoMnemonicEnabled()
    {
        return fAutoMnemonicEnabled;
    }

    /**
     * Specifies whether this button should behave like a flyover button, i.e.,
     * shown with a border only if the mouse is over the button or it is
     * selected.
     */
    public void setFlyOverAppearance(boolean value)
    {
        fFlyOverAppearance = value;
        // In flyover mode the border stays visible while the button is selected.
        setBorderPainted(isSelected() || (!value));
    }


    /**
     * Indicates whether this button is involved in focus traversal
     * @param value true if the button can be involved in focus
     * traversal, false otherwise
     */
    public void setFocusTraversable( boolean value )
    {
        fAcceptFocus = value;
        // Clicking will not take focus once traversal is turned off.
        setRequestFocusEnabled( value ); 
    }
    

    /**
     * Returns an indication of whether this button has the flyover appearance
     * on or not. 
     */
    public boolean hasFlyOverAppearance()
    {
        return fFlyOverAppearance;
    }

 
    /**
     * Indicates whether or not this widget is involved in focus traversal
     * @return true if involved in focus traversal, false otherwise
     */
    public boolean isFocusTraversable()
    {
        return fAcceptFocus;
    }
    

    /**
     * Gives access to the Swing implementation of isFocusTraversable().
     */
    protected boolean super_isFocusTraversable()
    {
        return super.isFocusTraversable();
    }

 
    /**
     * Sets the Action for the button and keeps the button's icon,
     * selection, name and text in sync with the action's properties.
     */      
    public void setAction(Action action)
    {
        Object oldValue = getAction();

        // The handler is detached from the previous action before the new one is set. Otherwise
        // changes to the old action's properties would still update this button.
        if (oldValue != null) {
            WeakPropertyChangeCoupler.detach((Action)oldValue, fActionPropertyHandler);
        }

        // This undoes the addItemListener() made for an MJAbstractAction below.
        if (oldValue instanceof MJAbstractAction) {
            removeItemListener((ItemListener)oldValue);
        }

        super.setAction(action);
        if (action == null) {
            // The name is reset to "Button" only when the previous action was an MJAbstractAction.
            if (oldValue instanceof MJAbstractAction)
                setName(BASE_NAME);
            return;
        }

        // One handler instance is kept and reused, so the same object can be detached when the
        // action changes.
        if (fActionPropertyHandler == null) {
            fActionPropertyHandler = new ActionPropertyHandler();
        }
        WeakPropertyChangeCoupler.attach((Action)action, fActionPropertyHandler);


        // Set the mnemonic.
        Integer mnemonicIndex = (Integer)(action.getValue("MnemonicIndex"));
        if (mnemonicIndex != null)
            setDisplayedMnemonicIndex(mnemonicIndex.intValue());

        // Set the component name from the action.

        String componentName = (String) action.getValue("ComponentName");

        if (componentName != null) {
            // For example, a ComponentName of "Save" gives the name "SaveButton".
            setName(componentName + BASE_NAME);
        }

        if (action instanceof MJAbstractAction) {
            Icon buttonIcon = ((MJAbstractAction)action).getButtonOnlyIcon();
            if (buttonIcon != null)
                setIcon(buttonIcon);
            // Selection is copied from the action before the action is added as an item listener,
            // so this initial sync does not notify the action.
            setSelected(((MJAbstractAction)action).isSelected());
            addItemListener((ItemListener)action);
        }

        // A button placed on an MJToolBar shows only its icon.
        if (this.getParent() instanceof MJToolBar) {
            this.hideText();
        }
    }

    
    /**
     * @return Returns the fTextHidden.
     */
    public boolean isTextHidden() {
        return fTextHidden;
    }
    
    /**
     * @return fOriginalString
     */
    public String getHiddenText() {
        return fOriginalString;
    }


    /**
     * Hides the text string associated with the button. This text is still
     * accessible via the accessibility API and can be restored by calling
     * the method unHideText().
     */
    public void hideText() {
        // This must be set before setText(null), or fOriginalString would be overwritten with
        // null.
        fTextHidden = true;

        // The accessible name is read before the text is cleared. It is written back only if
        // clearing left it null, so the accessibility API still exposes the label.
        AccessibleContext context = getAccessibleContext();
        String name = context.getAccessibleName();

        // Keep the accessible name after the text is cleared.

        setText(null);
        if (context.getAccessibleName() == null)
            context.setAccessibleName(name);
    
        revalidate();
        repaint();
    }


    /**
     * This does nothing unless the text is currently hidden.
     */
    public void unHideText() {
        if (fTextHidden) {
            fTextHidden = false;
            setText(fOriginalString);
            revalidate();
            repaint();
        }
    }

    @Override
    public void setModel(ButtonModel mdl)
    {
        // The safety listener follows the button to the new model. During superclass construction
        // the field is still null, so this step is skipped.
        if (fSelectionSafetyListener != null) {
            getModel().removeItemListener(fSelectionSafetyListener);
            mdl.addItemListener(fSelectionSafetyListener);
        }
        super.setModel(mdl);
    }
    
    /**
     * On the Mac, an enabled button is temporarily disabled while a popup
     * trigger is processed, so the trigger doesn't press the button.
     *
     * @param e the MouseEvent to handle
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        // Re-enabling happens only when this call disabled the button, so a button that was
        // already disabled stays disabled.
        boolean needsEnabled = isEnabled() && PlatformInfo.isMacintosh() && e.isPopupTrigger();

        if (needsEnabled)
            setEnabled(false);

        super.processMouseEvent(e);

        if (needsEnabled)
            setEnabled(true);
    }
    
    /**
     * While painting a flyover button under the Windows XP appearance,
     * reports a shared dummy tool bar as the parent unless the real
     * parent is already a tool bar.
     * 
     * @see #paint(Graphics)
     */
    @Override
    public Container getParent() {
        Container parent = super.getParent();

        // While a flyover button paints under the Windows XP appearance, any code that asks for
        // its parent sees a tool bar. One lazily created MJToolBar is shared with MJButton through
        // MJButton.sDummyToolBarParent.
        if (fFlyOverAppearance &&
            fInPaint && PlatformInfo.useWindowsXPAppearance() &&
            !(parent instanceof JToolBar)) {
            if (MJButton.sDummyToolBarParent == null)
                MJButton.sDummyToolBarParent = new MJToolBar();

            parent = MJButton.sDummyToolBarParent;
        }

        return parent;
    }

    /**
     * Sets fInPaint while painting, so that getParent() can tell
     * it is called during painting.
     */
    @Override
    public void paint(Graphics g) {
        // The flag is raised only around super.paint(), so getParent() substitutes the dummy tool
        // bar only while this button is painting itself.
        fInPaint = true;
        super.paint(g);
        fInPaint = false;
    }
    
    /**
     * Internal class that handles property change events of the
     * attached action; it is attached through WeakPropertyChangeCoupler.
     */
    class ActionPropertyHandler
        implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent event) {
            if (event.getPropertyName().equals("buttonIcon")) {
                setIcon((Icon)event.getNewValue());
            } else if (event.getPropertyName().equals("checked")) {
                // A "checked" event must carry a Boolean value.
                Boolean value = (Boolean)event.getNewValue();
                setSelected(value.booleanValue());
            } else if ((getParent() instanceof MJToolBar) || fTextHidden) {
                if (event.getPropertyName().equals("Name"))
                    hideText();
                else if (event.getPropertyName().equals("MnemonicKey"))
                    setMnemonic('\0');
            }
        }
    }


    private class FlyOverListener extends MouseAdapter implements ChangeListener {
        /**
         * Tracks whether the pointer is inside the button. The border handlers need this because
         * the border state alone cannot tell them.
         */
        boolean fIsOverButton;

        public void mouseEntered(MouseEvent e) {
            fIsOverButton = true;

            // Entering with the left button held, as in a drag from elsewhere, does not light the
            // border.
            if (fFlyOverAppearance && !isBorderPainted() && isEnabled() &&
                !SwingUtilities.isLeftMouseButton(e)) {
                setBorderPainted(true);
                invalidate();
            }
        }

        public void mouseExited(MouseEvent e) {
            fIsOverButton = false;

            // A selected button keeps its border after the pointer leaves.
            if (fFlyOverAppearance && isBorderPainted() && !isSelected() &&
                !SwingUtilities.isLeftMouseButton(e)) {
                setBorderPainted(false);
                invalidate();
            }
        }

        /**
         * This covers an exit made with the left button held: the border is cleared on release if
         * the pointer is outside and the button is not selected.
         */
        public void mouseReleased(MouseEvent e) {
            if (fFlyOverAppearance &&
                !fIsOverButton && !isSelected() && isBorderPainted()) {
                setBorderPainted(false);
                invalidate();
            }
        }

        /**
         * Selecting shows the border. Deselecting hides it unless the pointer is still over the
         * button.
         */
        public void stateChanged(ChangeEvent e) {
            if (fFlyOverAppearance) {
                if (isSelected()) {
                    if (!isBorderPainted()) {
                        setBorderPainted(true);
                        invalidate();
                    }
                } else if (!fIsOverButton && isBorderPainted()) {
                    setBorderPainted(false);
                    invalidate();
                }
            }
        }
    }
}
